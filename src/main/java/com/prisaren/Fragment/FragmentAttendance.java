/*
 * Lists the student's attendance through BaseListFragment. createList shows the adapter and starts
 * getList, which posts the stored school code and student id, plus any "date" argument, to
 * attendance.php. onResponse parses the answer and fills the adapter only when something was
 * found. The calendar button swaps in the calendar tab, which returns here with a date.
 */
package com.prisaren.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
public class FragmentAttendance extends BaseListFragment {

    private AdapterAttendance mAdapter;

    Gson gson = new Gson();
    private Attendance mAttendance = new Attendance();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mAttendance.results is still null, so the adapter starts without a list; it must exist
        // before createList, which sets it on the list and loads at once.
        mAdapter = new AdapterAttendance(mContext, mAttendance.results);
        createList(inflater, container, R.layout.fragment_attendance, R.id.rvFragAttendance, mAdapter);
        mView.findViewById(R.id.fabCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityDashboard) getActivity()).swipeFragment("FragmentCalendarAttendance", null);
            }
        });
        return mView;
    }

    @Override
    protected void getList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("school_code", Preference.getString(mContext, "SettingPreference", "school_code", ""));
        params.put("student_id", Preference.getString(mContext, "SettingPreference", "student_id", ""));
        // Without arguments no attendance_date is posted, so the whole attendance is asked for.
        if (getArguments() != null)
            params.put("attendance_date", getArguments().getString("date"));
        CallWebService("https://backend.example/hp_services/attendance.php", params);
    }

    @Override
    public void onResponse(String response) {
        mAttendance = gson.fromJson(response, Attendance.class);
        boolean found = found(mAttendance.status, mAttendance.results);
        // When nothing is found the adapter keeps its earlier rows, and showList(false) hides them
        // behind the empty view.
        if (found)
            mAdapter.setArrayList(mAttendance.results);
        showList(found);
    }
}
