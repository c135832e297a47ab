/*
 * Lists homework for the student's division through BaseListFragment: getList posts the stored
 * school code and division id to homework.php, and onResponse parses the answer and fills the
 * adapter when something was found. A tap on a row opens its image full screen, titled with the
 * homework's title.
 */
package com.prisaren.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
public class FragmentHomework extends BaseListFragment {

    private AdapterHomework mAdapter;

    Gson gson = new Gson();
    private Homework mHomework = new Homework();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAdapter = new AdapterHomework(mContext, mHomework.results);
        // The listener is attached after construction but before createList shows the list and
        // starts the first load; results is null until that load answers.
        mAdapter.setListener(new AdapterHomework.ClickListener() {
            @Override
            public void OnClick(Homework.Result mResult, int position) {
                ActivityImage.start(mContext, mResult.mImageUrl, mResult.mTitle);
            }

            @Override
            public boolean OnLongClick(Homework.Result mResult, int position) {
                return false;
            }
        });
        return createList(inflater, container, R.layout.fragment_list, R.id.rvFragList, mAdapter);
    }

    @Override
    protected void getList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("school_code", Preference.getString(mContext, "SettingPreference", "school_code", ""));
        // The division id is stored under "divisionid" but posted as division_id.
        params.put("division_id", Preference.getString(mContext, "SettingPreference", "divisionid", ""));
        CallWebService("https://backend.example/hp_services/homework.php", params);
    }

    @Override
    public void onResponse(String response) {
        mHomework = gson.fromJson(response, Homework.class);
        boolean found = found(mHomework.status, mHomework.results);
        // A status other than "1", or no results, leaves the old rows in the adapter while the
        // empty view is shown.
        if (found)
            mAdapter.setArrayList(mHomework.results);
        showList(found);
    }
}
