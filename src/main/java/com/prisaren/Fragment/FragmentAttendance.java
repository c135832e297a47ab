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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.prisaren.Activity.ActivityDashboard;
import com.prisaren.Adapter.AdapterAttendance;
import com.prisaren.Model.Attendance;
import com.prisaren.R;
import com.prisaren.Utils.Preference;

import java.util.HashMap;

/**
 * The student's attendance; with a "date" argument (from the calendar) only that day's records.
 */
public class FragmentAttendance extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    private View mView;
    private LinearLayout llEmptyContent;
    private SwipeRefreshLayout swipeView;
    private RecyclerView rvFragAttendance;
    private AdapterAttendance mAdapter;

    Gson gson = new Gson();
    private Attendance mAttendance = new Attendance();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_attendance, container, false);
        initViewComponent();
        return mView;
    }

    private void initViewComponent() {
        llEmptyContent = mView.findViewById(R.id.llEmptyContent);
        swipeView = mView.findViewById(R.id.swipeView);
        rvFragAttendance = mView.findViewById(R.id.rvFragAttendance);
        mAdapter = new AdapterAttendance(mContext, mAttendance.results);

        rvFragAttendance.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvFragAttendance.setAdapter(mAdapter);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAttendanceList();
            }
        });

        mView.findViewById(R.id.fabCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityDashboard) getActivity()).swipeFragment("FragmentCalendarAttendance", null);
            }
        });

        swipeView.setRefreshing(true);
        getAttendanceList();
    }

    private void getAttendanceList() {
        if (Preference.isNetworkAvailable(mContext)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("school_code", Preference.getString(mContext, "SettingPreference", "school_code", ""));
            params.put("student_id", Preference.getString(mContext, "SettingPreference", "student_id", ""));
            if (getArguments() != null)
                params.put("attendance_date", getArguments().getString("date"));
            CallWebService("http://backend.example/hp_services/attendance.php", params, this, this);
        } else {
            showList(false);
            Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            mAttendance = gson.fromJson(response, Attendance.class);
            boolean found = mAttendance.status.equals("1") && mAttendance.results != null && mAttendance.results.size() > 0;
            if (found)
                mAdapter.setArrayList(mAttendance.results);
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
        rvFragAttendance.setVisibility(found ? View.VISIBLE : View.GONE);
    }
}
