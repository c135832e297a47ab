package com.prisaren.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.prisaren.Activity.ActivityImage;
import com.prisaren.Adapter.AdapterEvent;
import com.prisaren.Model.Event;
import com.prisaren.R;
import com.prisaren.Utils.Preference;

import java.util.HashMap;

/**
 * The school's events; a tap shows the event's image full screen.
 */
public class FragmentEvent extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    private View mView;
    private LinearLayout llEmptyContent;
    private SwipeRefreshLayout swipeView;
    private RecyclerView rvFragList;
    private AdapterEvent mAdapter;

    Gson gson = new Gson();
    private Event mEvent = new Event();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_list, container, false);
        initViewComponent();
        return mView;
    }

    private void initViewComponent() {
        llEmptyContent = mView.findViewById(R.id.llEmptyContent);
        swipeView = mView.findViewById(R.id.swipeView);
        rvFragList = mView.findViewById(R.id.rvFragList);
        mAdapter = new AdapterEvent(mContext, mEvent.results, new AdapterEvent.ClickListener() {
            @Override
            public void OnClick(Event.Result mResult, int position) {
                Intent i = new Intent(mContext, ActivityImage.class);
                i.putExtra("url", mResult.mImage);
                i.putExtra("title", mResult.mName);
                startActivity(i);
            }

            @Override
            public boolean OnLongClick(Event.Result mResult, int position) {
                return false;
            }
        });

        rvFragList.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvFragList.setAdapter(mAdapter);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEventList();
            }
        });

        swipeView.setRefreshing(true);
        getEventList();
    }

    private void getEventList() {
        if (Preference.isNetworkAvailable(mContext)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("school_code", Preference.getString(mContext, "SettingPreference", "school_code", ""));
            CallWebService("http://backend.example/hp_services/event.php", params, this, this);
        } else {
            showList(false);
            Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            mEvent = gson.fromJson(response, Event.class);
            boolean found = mEvent.status.equals("1") && mEvent.results != null && mEvent.results.size() > 0;
            if (found)
                mAdapter.setArrayList(mEvent.results);
            showList(found);
        } catch (Exception e) {
            showList(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showList(false);
    }

    private void showList(boolean found) {
        swipeView.setRefreshing(false);
        llEmptyContent.setVisibility(found ? View.GONE : View.VISIBLE);
        rvFragList.setVisibility(found ? View.VISIBLE : View.GONE);
    }
}
