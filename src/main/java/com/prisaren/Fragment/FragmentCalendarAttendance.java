/*
 * Shows a calendar; the picked day is formatted as the "date" argument when the dashboard swaps to
 * the attendance tab, which then asks for that day only.
 */
package com.prisaren.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.prisaren.Activity.ActivityDashboard;
import com.prisaren.R;

import java.util.Locale;

/**
 * A calendar: the day picked opens the attendance tab with that day's records.
 */
public class FragmentCalendarAttendance extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_calendar_attendance, container, false);
        CalendarView calendarView = mView.findViewById(R.id.calendarView);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                Bundle args = new Bundle();
                // CalendarView months count from 0, so month 0 with day 7 formats as "-01-07"
                // after the year; Locale.US keeps the digits ASCII whatever the device locale.
                args.putString("date", String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                ((ActivityDashboard) getActivity()).swipeFragment("FragmentAttendance", args);
            }
        });
        return mView;
    }
}
