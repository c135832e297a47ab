/*
 * Fetches the notifications for the stored student id and school code and shows them in a
 * one-column list. Creation and swipe-to-refresh both run getNotificationList, which sends a POST
 * through CallWebService. The reply goes to fillNotificationList, which shows the list for status
 * "1" with results and the empty view otherwise. Tapping a row opens that notification's image and
 * title in ActivityImage.
 */
package com.prisaren.Fragment;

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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.prisaren.Activity.ActivityImage;
import com.prisaren.Adapter.AdapterOtherNotification;
import com.prisaren.Model.Notification;
import com.prisaren.R;
import com.prisaren.Utils.Preference;

import java.util.HashMap;
import java.util.Map;

public class FragmentOtherNotification extends BaseFragment {

    private View mView;
    private LinearLayout llEmptyContent;
    private SwipeRefreshLayout swipeView;
    private RecyclerView rvFragNotification;
    private AdapterOtherNotification mAdapter;

    Gson gson = new Gson();
    private Notification mNotification = new Notification();
    /**
     * Holds the only request kind, set before each call so the listeners' switch finds a matching
     * case.
     */
    private int reqType = 0;
    private static final int REQUEST_NOTIFICATION_LIST = 2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_other_notification, container, false);
        initViewComponent();
        return mView;
    }

    private void initViewComponent() {
        llEmptyContent = mView.findViewById(R.id.llEmptyContent);
        swipeView = mView.findViewById(R.id.swipeView);
        rvFragNotification = mView.findViewById(R.id.rvFragNotification);
        // The adapter starts on the empty model's results and is given parsed lists later through
        // setArrayList.
        mAdapter = new AdapterOtherNotification(mContext, mNotification.results);

        rvFragNotification.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvFragNotification.setAdapter(mAdapter);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotificationList();
            }
        });

        mAdapter.setListener(new AdapterOtherNotification.ClickListener() {
            @Override
            public void OnClick(Notification.Result mResult, int position) {
                // Passes the tapped row's image reference and title, taken from the Result the
                // adapter reports.
                ActivityImage.start(mContext, mResult.mImage, mResult.mTitle);
            }

            @Override
            public boolean OnLongClick(Notification.Result mResult, int position) {
                return false;
            }
        });

        // Turns the spinner on before the first load, so the refreshing check in
        // getNotificationList does not set it again.
        swipeView.setRefreshing(true);
        getNotificationList();
    }

    private void getNotificationList() {
        try {
            // A swipe has already turned refreshing on, so this matters only for the initial call.
            if (!swipeView.isRefreshing()) {
                swipeView.setRefreshing(true);
            }
            if (Preference.isNetworkAvailable(mContext)) {
                String strStudentId = Preference.getString(mContext, "SettingPreference", "student_id", "");
                String strSchoolCode = Preference.getString(mContext, "SettingPreference", "school_code", "");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("student_id", strStudentId);
                params.put("school_code", strSchoolCode);
                // Assigned before the request is queued so its reply reaches fillNotificationList.
                reqType = REQUEST_NOTIFICATION_LIST;
                CallWebService(Request.Method.POST, "https://backend.example/hp_services/student-teacher-notification-list.php", params);
            } else {
                swipeView.setRefreshing(false);
                llEmptyContent.setVisibility(View.VISIBLE);
                rvFragNotification.setVisibility(View.GONE);
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            swipeView.setRefreshing(false);
            llEmptyContent.setVisibility(View.VISIBLE);
            rvFragNotification.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Sends the map as the POST form body through getParams and queues the request on the queue
     * from Preference; both listeners act only while the fragment is attached.
     */
    private void CallWebService(int method, String url, final HashMap<String, String> params) {
        StringRequest mRequest = new StringRequest(method,
                url, new Response.Listener<String>() {

            public void onResponse(String response) {
                // A reply that arrives after the fragment is detached is dropped without touching
                // the views.
                if (isAdded()) {
                    swipeView.setRefreshing(false);
                    switch (reqType) {
                        case REQUEST_NOTIFICATION_LIST:
                            fillNotificationList(response);
                            break;
                    }
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    switch (reqType) {
                        case REQUEST_NOTIFICATION_LIST:
                            swipeView.setRefreshing(false);
                            llEmptyContent.setVisibility(View.VISIBLE);
                            rvFragNotification.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        RequestQueue mQue = Preference.getRequestQueue(mContext);
        mQue.add(mRequest);
    }

    private void fillNotificationList(String response) {
        try {
            // A Gson parse exception leaves the previous model in place and drops to the catch
            // branch, which shows the empty view.
            mNotification = gson.fromJson(response, Notification.class);
            if (mNotification.status.equalsIgnoreCase("1")) {
                if ((mNotification.results != null && mNotification.results.size() > 0)) {
                    llEmptyContent.setVisibility(View.GONE);
                    rvFragNotification.setVisibility(View.VISIBLE);
                    mAdapter.setArrayList(mNotification.results);
                } else {
                    llEmptyContent.setVisibility(View.VISIBLE);
                    rvFragNotification.setVisibility(View.GONE);
                }
            } else if (mNotification.status.equalsIgnoreCase("0")) {
                llEmptyContent.setVisibility(View.VISIBLE);
                rvFragNotification.setVisibility(View.GONE);
            } else {
                llEmptyContent.setVisibility(View.VISIBLE);
                rvFragNotification.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            llEmptyContent.setVisibility(View.VISIBLE);
            rvFragNotification.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
