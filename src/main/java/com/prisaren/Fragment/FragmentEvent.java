/*
 * Lists the school's events through BaseListFragment: createList shows the adapter and starts
 * getList, which posts the stored school code to event.php, and onResponse parses the answer with
 * Gson and hands its results to the adapter only when found. A tap on a row opens the event's
 * image full screen, titled with its name.
 */
package com.prisaren.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
public class FragmentEvent extends BaseListFragment {

    private AdapterEvent mAdapter;

    Gson gson = new Gson();
    private Event mEvent = new Event();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mEvent.results is null until the first answer, so the adapter starts without a list.
        mAdapter = new AdapterEvent(mContext, mEvent.results, new AdapterEvent.ClickListener() {
            @Override
            public void OnClick(Event.Result mResult, int position) {
                ActivityImage.start(mContext, mResult.mImage, mResult.mName);
            }

            @Override
            public boolean OnLongClick(Event.Result mResult, int position) {
                // Long presses are left unhandled.
                return false;
            }
        });
        return createList(inflater, container, R.layout.fragment_list, R.id.rvFragList, mAdapter);
    }

    @Override
    protected void getList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("school_code", Preference.getString(mContext, "SettingPreference", "school_code", ""));
        CallWebService("https://backend.example/hp_services/event.php", params);
    }

    @Override
    public void onResponse(String response) {
        mEvent = gson.fromJson(response, Event.class);
        boolean found = found(mEvent.status, mEvent.results);
        // Otherwise the earlier rows stay in the adapter while showList(false) hides them.
        if (found)
            mAdapter.setArrayList(mEvent.results);
        showList(found);
    }
}
