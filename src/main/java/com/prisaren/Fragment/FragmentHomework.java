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
import com.prisaren.Adapter.AdapterHomework;
import com.prisaren.Model.Homework;
import com.prisaren.R;
import com.prisaren.Utils.Preference;

import java.util.HashMap;

/**
 * Homework of the student's division; a tap shows its image full screen.
 */
public class FragmentHomework extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    private View mView;
    private LinearLayout llEmptyContent;
    private SwipeRefreshLayout swipeView;
    private RecyclerView rvFragList;
    private AdapterHomework mAdapter;

    Gson gson = new Gson();
    private Homework mHomework = new Homework();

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
        mAdapter = new AdapterHomework(mContext, mHomework.results);

        rvFragList.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvFragList.setAdapter(mAdapter);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeworkList();
            }
        });

        mAdapter.setListener(new AdapterHomework.ClickListener() {
            @Override
            public void OnClick(Homework.Result mResult, int position) {
                Intent i = new Intent(mContext, ActivityImage.class);
                i.putExtra("url", mResult.mImageUrl);
                i.putExtra("title", mResult.mTitle);
                startActivity(i);
            }

            @Override
            public boolean OnLongClick(Homework.Result mResult, int position) {
                return false;
            }
        });

        swipeView.setRefreshing(true);
        getHomeworkList();
    }

    private void getHomeworkList() {
        if (Preference.isNetworkAvailable(mContext)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("school_code", Preference.getString(mContext, "SettingPreference", "school_code", ""));
            params.put("division_id", Preference.getString(mContext, "SettingPreference", "divisionid", ""));
            CallWebService("http://backend.example/hp_services/homework.php", params, this, this);
        } else {
            showList(false);
            Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            mHomework = gson.fromJson(response, Homework.class);
            boolean found = mHomework.status.equals("1") && mHomework.results != null && mHomework.results.size() > 0;
            if (found)
                mAdapter.setArrayList(mHomework.results);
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
