/*
 * Loads notification categories from a web service, puts an "All" entry with id "0" in front and
 * selects it, then loads the notifications for that category, the stored division id and the
 * school code into a one-column list. Both requests go through CallWebService. It sends the form
 * parameters with Volley and passes the response to a fill method chosen by reqType as it stands
 * when the reply arrives. Swipe-to-refresh reloads notifications when a category is selected and
 * otherwise reloads categories. The floating button opens a category dialog, and picking an entry
 * reloads the list. No network, an error reply, a parse exception, a status other than "1" or an
 * empty result shows the empty view and hides the list.
 */
package com.prisaren.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.prisaren.Adapter.AdapterNotification;
import com.prisaren.Model.Category;
import com.prisaren.Model.Notification;
import com.prisaren.R;
import com.prisaren.Utils.Preference;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own click listener so that onClick can dispatch the filter button by view
 * id.
 */
public class FragmentNotification extends BaseFragment implements View.OnClickListener{

    private View mView;
    private LinearLayout llEmptyContent;
    private SwipeRefreshLayout swipeView;
    private RecyclerView rvFragNotification;
    private AdapterNotification mAdapter;
    private FloatingActionButton fabFilter;

    /**
     * Starts as an empty model whose results list is handed to the adapter at creation, then is
     * replaced by each parsed notification response.
     */
    private Notification mNotification = new Notification();
    Gson gson = new Gson();

    /**
     * Replaced on every category response; its results list is the same list the dialog adapter
     * wraps, so a dialog position indexes straight into it.
     */
    private Category mCategory = new Category();
    /**
     * An empty string means no category has been chosen yet, which makes a refresh reload
     * categories instead of notifications; a successful category load sets it to "0" from the
     * inserted "All" entry.
     */
    private String selectedTypeId = "";
    private ArrayAdapter<Category.Result> mCategoryAdapter;
    /**
     * Set just before each request so that the shared success and error listeners know which kind
     * of reply they are handling.
     */
    private int reqType = 0;

    private static final int REQUEST_NOTIFICATION_TYPE_LIST = 1;
    private static final int REQUEST_NOTIFICATION_LIST = 2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        mView = inflater.inflate(R.layout.fragment_notification, container, false);
        initViewComponent();
        // Must come after initViewComponent, which is where fabFilter is looked up.
        fabFilter.setOnClickListener(this);
        return mView;
    }

    private void initViewComponent() {
        llEmptyContent = mView.findViewById(R.id.llEmptyContent);
        swipeView = mView.findViewById(R.id.swipeView);
        rvFragNotification = mView.findViewById(R.id.rvFragNotification);
        mAdapter = new AdapterNotification(mContext, mNotification.results);
        fabFilter = mView.findViewById(R.id.fabFilter);

        // A grid with a span count of 1 lays the items out as a single vertical column.
        rvFragNotification.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvFragNotification.setAdapter(mAdapter);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Notifications are fetched only when categories have loaded and one is selected;
                // otherwise the user is prompted and the category list is fetched again, which
                // then chains into the notification load.
                if ((mCategory.results != null && mCategory.results.size() > 0) && !selectedTypeId.equalsIgnoreCase("")) {
                    getNotificationList();
                } else {
                    Toast.makeText(mContext, getString(R.string.please_select_category), Toast.LENGTH_SHORT).show();
                    getNotificationTypeList();
                }
            }
        });

        mAdapter.setListener(new AdapterNotification.ClickListener() {
            @Override
            public void OnClick(Notification.Result mResult, int position) {

            }

            @Override
            public boolean OnLongClick(Notification.Result mResult, int position) {
                return false;
            }
        });

        // Shows the spinner before the first load; the request methods also check it, so calling
        // them while already refreshing does not set it twice.
        swipeView.setRefreshing(true);
        getNotificationTypeList();
    }

    private void getNotificationTypeList() {
        try {
            // During a swipe gesture the layout is already refreshing, so this only turns the
            // spinner on for calls made from code, such as the dialog choice.
            if (!swipeView.isRefreshing()) {
                swipeView.setRefreshing(true);
            }
            if (Preference.isNetworkAvailable(mContext)) {
                // The school code comes from the "SettingPreference" store and defaults to an
                // empty string when it was never saved.
                String strSchoolCode = Preference.getString(mContext, "SettingPreference", "school_code", "");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("school_code", strSchoolCode);
                // Assigned before queuing so the response is routed to fillNotificationTypeList.
                reqType = REQUEST_NOTIFICATION_TYPE_LIST;
                CallWebService(Request.Method.POST, "https://backend.example/hp_services/notification-type.php", params);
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

    private void getNotificationList() {
        try {
            if (!swipeView.isRefreshing()) {
                swipeView.setRefreshing(true);
            }
            if (Preference.isNetworkAvailable(mContext)) {
                String strDivisionId = Preference.getString(mContext, "SettingPreference", "divisionid", "");
                String strSchoolCode = Preference.getString(mContext, "SettingPreference", "school_code", "");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("division_id", strDivisionId);
                params.put("school_code", strSchoolCode);
                // Sends the selected category id, which is "0" when the inserted "All" entry is
                // chosen.
                params.put("notification_id", selectedTypeId);
                reqType = REQUEST_NOTIFICATION_LIST;
                CallWebService(Request.Method.POST, "https://backend.example/hp_services/notification.php", params);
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
     * Wraps the map in a StringRequest whose getParams returns it, so Volley encodes it as the
     * POST form body; the request goes onto the queue that Preference provides and replies arrive
     * on the main thread.
     */
    private void CallWebService(int method, String url, final HashMap<String, String> params) {
        StringRequest mRequest = new StringRequest(method,
                url, new Response.Listener<String>() {

            public void onResponse(String response) {
                // Skips all view work when the fragment is no longer attached, because getString
                // and the views may be unusable by the time a late reply arrives.
                if (isAdded()) {
                    // The spinner is stopped before parsing, so it is off whatever the fill method
                    // decides.
                    swipeView.setRefreshing(false);
                    switch (reqType) {
                        case REQUEST_NOTIFICATION_TYPE_LIST:
                            fillNotificationTypeList(response);
                            break;
                        case REQUEST_NOTIFICATION_LIST:
                            fillNotificationList(response);
                            break;
                    }
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    // Both request kinds end the same way: spinner off, empty view shown, list
                    // hidden.
                    switch (reqType) {
                        case REQUEST_NOTIFICATION_TYPE_LIST:
                            swipeView.setRefreshing(false);
                            llEmptyContent.setVisibility(View.VISIBLE);
                            rvFragNotification.setVisibility(View.GONE);
                            break;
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
                // Volley calls this when it builds the body of the POST request.
                return params;
            }
        };
        RequestQueue mQue = Preference.getRequestQueue(mContext);
        mQue.add(mRequest);
    }

    /**
     * Parses the reply with Gson. With status "1" and results [A id 5, B id 7], the list becomes
     * [All id 0, A, B], "0" is selected, the dialog adapter is rebuilt over that list and the
     * notification request follows. The list is shown only later, by fillNotificationList. A parse
     * failure leaves the previous mCategory in place and shows the empty state.
     */
    private void fillNotificationTypeList(String response) {
        try {
            mCategory = gson.fromJson(response, Category.class);
            if (mCategory.status.equalsIgnoreCase("1")) {
                if ((mCategory.results != null && mCategory.results.size() > 0)) {
                    Category.Result objResult = new Category.Result();
                    objResult.mName = "All";
                    objResult.mId = "0";
                    // Inserting at index 0 shifts the server entries by one, so dialog positions
                    // still line up with this list.
                    mCategory.results.add(0, objResult);
                    selectedTypeId = mCategory.results.get(0).mId;
                    // ArrayAdapter uses each Category.Result's toString for the row text in the
                    // dialog.
                    mCategoryAdapter = new ArrayAdapter<Category.Result>(mContext, R.layout.support_simple_spinner_dropdown_item, mCategory.results);
                    // Chains the second request, so notifications load only after categories have
                    // arrived with status "1".
                    getNotificationList();
                } else {
                    llEmptyContent.setVisibility(View.VISIBLE);
                    rvFragNotification.setVisibility(View.GONE);
                }
            } else if (mCategory.status.equalsIgnoreCase("0")) {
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

    /**
     * Parses the reply with Gson and shows the list only for status "1" with at least one result;
     * every other outcome, including a parse exception, hides the list and shows the empty view.
     */
    private void fillNotificationList(String response) {
        try {
            mNotification = gson.fromJson(response, Notification.class);
            if (mNotification.status.equalsIgnoreCase("1")) {
                if ((mNotification.results != null && mNotification.results.size() > 0)) {
                    llEmptyContent.setVisibility(View.GONE);
                    rvFragNotification.setVisibility(View.VISIBLE);
                    // Hands the parsed list to the adapter in place of its current data.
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

    @Override
    public void onClick(View v) {
        // Only the filter button is handled; clicks on other views are ignored.
        switch (v.getId()){
            case R.id.fabFilter:
                showCategoryDialog();
                break;
        }
    }

    private void showCategoryDialog() {
        // Builds a new dialog from the current category adapter on each tap, so it reflects the
        // latest category response.
        new AlertDialog.Builder(mContext)
                .setAdapter(mCategoryAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position counts from the inserted "All" entry, so position 0 selects
                        // id "0".
                        selectedTypeId = mCategory.results.get(which).mId;
                        getNotificationList();
                    }
                }).create().show();
    }
}
