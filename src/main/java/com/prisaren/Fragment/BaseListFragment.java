package com.prisaren.Fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prisaren.R;
import com.prisaren.Utils.Preference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tab that lists what one hp_services endpoint answers: pull to refresh, and the empty view when
 * nothing is found. Subclasses post in getList and read the answer in onResponse; an answer that
 * they can't read shows the empty view.
 */
public abstract class BaseListFragment extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    protected View mView;
    private LinearLayout llEmptyContent;
    private SwipeRefreshLayout swipeView;
    private RecyclerView rvList;

    //inflates the layout, shows the adapter in the list with that id and loads it
    protected View createList(LayoutInflater inflater, ViewGroup container, int layout, int listId, RecyclerView.Adapter adapter) {
        mView = inflater.inflate(layout, container, false);
        llEmptyContent = mView.findViewById(R.id.llEmptyContent);
        swipeView = mView.findViewById(R.id.swipeView);
        rvList = mView.findViewById(listId);

        rvList.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvList.setAdapter(adapter);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });

        swipeView.setRefreshing(true);
        getList();
        return mView;
    }

    protected abstract void getList();

    //posts the form to the url; the answer reaches onResponse or onErrorResponse while the fragment is added
    protected void CallWebService(String url, final HashMap<String, String> params) {
        if (!Preference.isNetworkAvailable(mContext)) {
            showList(false);
            Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest mRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded()) {
                    try {
                        BaseListFragment.this.onResponse(response);
                    } catch (Exception e) {
                        showList(false);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded())
                    BaseListFragment.this.onErrorResponse(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        Preference.getRequestQueue(mContext).add(mRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showList(false);
    }

    //an answer lists something when its status is "1" and its results are not empty
    protected static boolean found(String status, List<?> results) {
        return status.equals("1") && results != null && results.size() > 0;
    }

    //shows the list, or the empty view when nothing was found, and ends the refresh
    protected void showList(boolean found) {
        swipeView.setRefreshing(false);
        llEmptyContent.setVisibility(found ? View.GONE : View.VISIBLE);
        rvList.setVisibility(found ? View.VISIBLE : View.GONE);
    }
}
