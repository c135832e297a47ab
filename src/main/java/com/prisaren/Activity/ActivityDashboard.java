/*
 * Runs the main screen after sign-in and sends the user to ActivityLogin if the stored LoginStatus
 * is "0". The bottom navigation and the top toolbar menu both lead to swipeFragment. That method
 * puts one fragment in flContainer, sets the toolbar title, checks the matching bottom item and
 * records selectedPos. onBackPressed reads selectedPos to choose between going back to attendance
 * and the press-twice-to-exit check. Logout posts through CallWebService; reqType routes the reply
 * to fillLogoutResponse, which clears the stored student fields on success and reopens login.
 */
package com.prisaren.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.prisaren.Fragment.FragmentAttendance;
import com.prisaren.Fragment.FragmentCalendarAttendance;
import com.prisaren.Fragment.FragmentEvent;
import com.prisaren.Fragment.FragmentHomework;
import com.prisaren.Fragment.FragmentNotification;
import com.prisaren.Fragment.FragmentOtherNotification;
import com.prisaren.Fragment.FragmentProfile;
import com.prisaren.R;
import com.prisaren.Utils.Preference;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDashboard extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, Toolbar.OnMenuItemClickListener {

    /**
     * Stored in reqType before the logout request so the shared response listener in
     * CallWebService knows to pass the body to fillLogoutResponse.
     */
    private final static int REQUEST_LOGOUT = 1;

    private TextView mTitle;
    public Toolbar topToolbar;
    private BottomNavigationView bottomToolbar;
    /**
     * Non-cancelable wait dialog shown while logout runs; the response handler and the error
     * listener both dismiss it.
     */
    private ProgressDialog dialog;

    /**
     * selectedPos codes: 1 attendance, 2 homework, 3 event, 4 notification, 5 other notification,
     * 6 calendar attendance, 7 profile, and 0 before the first swipe.
     */
    private int selectedPos = 0,reqType;
    /**
     * True for 2000 ms after a first back press on the attendance screen; a second press in that
     * window closes the activity.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // A missing LoginStatus reads as "0", so a fresh install goes to ActivityLogin.
        if(Preference.getString(this, "SettingPreference", "LoginStatus", "0").equals("0")){
            startActivity(new Intent(ActivityDashboard.this,ActivityLogin.class));
            Toast.makeText(ActivityDashboard.this,getString(R.string.please_login_first),Toast.LENGTH_SHORT).show();
            // finish() keeps the dashboard off the back stack, so pressing back on the login
            // screen does not return here.
            finish();
        }else {
            initViewComponent();

            mTitle = topToolbar.findViewById(R.id.mTitle);
            ImageView icon = topToolbar.findViewById(R.id.mIcon);

            mTitle.setText(getString(R.string.app_name));
            icon.setImageResource(R.mipmap.ic_launcher);

            topToolbar.inflateMenu(R.menu.top_dashboard);
            topToolbar.setOnMenuItemClickListener(this);

            bottomToolbar.setOnNavigationItemSelectedListener(this);
            // Opens on attendance, which also sets selectedPos to 1 and checks that bottom item.
            swipeFragment("FragmentAttendance",null);
        }
    }

    //init all the components
    private void initViewComponent(){
        dialog = new ProgressDialog(this);
        topToolbar = findViewById(R.id.topToolbar);
        bottomToolbar = findViewById(R.id.bottomToolbar);
    }

    //get the selected item from bottom nav and swipe the fragment
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each case skips the swap if that screen is already shown. Attendance is checked against
        // 1 only, so tapping it from the calendar view (6) still opens FragmentAttendance.
        switch (item.getItemId()){
            case R.id.mAttendance:
                if(selectedPos!=1)
                    swipeFragment("FragmentAttendance",null);
                break;

            case R.id.mHomeWork:
                if(selectedPos!=2)
                    swipeFragment("FragmentHomework",null);
                break;

            case R.id.mEvent:
                if(selectedPos!=3)
                    swipeFragment("FragmentEvent",null);
                break;

            case R.id.mNotification:
                if(selectedPos!=4)
                    swipeFragment("FragmentNotification",null);
                break;

            case R.id.mProfile:
                if(selectedPos!=7)
                    swipeFragment("FragmentProfile",null);
                break;
        }
        // Returning true lets the bottom bar show the tapped item as selected.
        return true;
    }

    //swipe the fragment based on selected tag with send the data in arguments
    public void swipeFragment(String tag, Bundle args){
        // An unknown tag falls through to this plain Fragment, with selectedPos and the title left
        // unchanged.
        Fragment fragment = new Fragment();
        switch (tag){
            case "FragmentHomework":
                selectedPos = 2;
                fragment = new FragmentHomework();
                MenuItem itemHomework = bottomToolbar.getMenu().findItem(R.id.mHomeWork);
                mTitle.setText(itemHomework.getTitle());
                itemHomework.setChecked(true);
                break;

            case "FragmentEvent":
                selectedPos = 3;
                fragment = new FragmentEvent();
                MenuItem itemEvent = bottomToolbar.getMenu().findItem(R.id.mEvent);
                mTitle.setText(itemEvent.getTitle());
                itemEvent.setChecked(true);
                break;

            case "FragmentNotification":
                selectedPos = 4;
                fragment = new FragmentNotification();
                MenuItem itemNotification = bottomToolbar.getMenu().findItem(R.id.mNotification);
                mTitle.setText(itemNotification.getTitle());
                itemNotification.setChecked(true);
                break;

            case "FragmentOtherNotification":
                // Opening this screen clears the "other" flag and resets the toolbar bell to the
                // white icon, the same state onResume shows when the flag is not "1".
                Preference.setString(this,"SettingPreference","other","0");
                topToolbar.getMenu().findItem(R.id.mNotification).setIcon(R.drawable.ic_nav_notification_white);
                selectedPos = 5;
                fragment = new FragmentOtherNotification();
                // This screen has no bottom item of its own, so the Notification tab is checked
                // instead.
                MenuItem itemOtherNotification = bottomToolbar.getMenu().findItem(R.id.mNotification);
                mTitle.setText(itemOtherNotification.getTitle());
                itemOtherNotification.setChecked(true);
                break;

            case "FragmentAttendance":
                selectedPos = 1;
                fragment = new FragmentAttendance();
                MenuItem itemAttendance = bottomToolbar.getMenu().findItem(R.id.mAttendance);
                mTitle.setText(itemAttendance.getTitle());
                itemAttendance.setChecked(true);
                break;

            case "FragmentCalendarAttendance":
                selectedPos = 6;
                fragment = new FragmentCalendarAttendance();
                // The calendar view shares the Attendance tab, so that item stays checked.
                MenuItem itemCalendarAttendance = bottomToolbar.getMenu().findItem(R.id.mAttendance);
                mTitle.setText(itemCalendarAttendance.getTitle());
                itemCalendarAttendance.setChecked(true);
                break;

            case "FragmentProfile":
                selectedPos = 7;
                fragment = new FragmentProfile();
                MenuItem itemProfile = bottomToolbar.getMenu().findItem(R.id.mProfile);
                mTitle.setText(itemProfile.getTitle());
                itemProfile.setChecked(true);
                break;
        }
        // args may be null, as every caller here passes; the fragment then gets no arguments.
        fragment.setArguments(args);
        // replace() swaps out the previous fragment. The transaction is not added to the back
        // stack, so back presses are handled by onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer,fragment).commit();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.mNotification:
                // 5 is the other-notification position, so tapping the bell while that screen is
                // showing does nothing.
                if(5!=selectedPos)
                    swipeFragment("FragmentOtherNotification",null);
                break;

            case R.id.mLogout:
                showLogoutDialog();
                break;
        }
        return false;
    }

    //show dialog for logout
    private void showLogoutDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.logout)
                .setMessage(R.string.are_you_sure_want_to_logout)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logout();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        dialog.show();
    }

    //function for logout from app
    private void Logout(){
        // Offline, only a toast appears and the user stays signed in.
        if(Preference.isNetworkAvailable(this)){
            HashMap<String,String> map = new HashMap<>();
            String studentId = Preference.getString(this, "SettingPreference","student_id","");
            map.put("school_code",Preference.getString(this, "SettingPreference", "school_code",""));
            map.put("student_id",studentId);
            // device_type is always sent as "0", the same value login sends.
            map.put("device_type","0");
            // Set before the request is queued, because the response listener reads this field
            // when the reply comes in.
            reqType = REQUEST_LOGOUT;
            dialog.setTitle("Please wait..");
            // Not cancelable, so the user cannot act until the response or the error listener
            // dismisses the dialog.
            dialog.setCancelable(false);
            dialog.show();
            CallWebService(Request.Method.POST,"https://api.example/hp_services/logout.php",map);
        }else {
            Toast.makeText(ActivityDashboard.this,getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        String otherStatus = Preference.getString(getApplicationContext(), "SettingPreference","other","0");
        MenuItem menuItem = topToolbar.getMenu().findItem(R.id.mNotification);
        // Runs on each resume: a stored "other" value of "1" shows the active bell icon, and any
        // other value shows the white one.
        if(otherStatus.equals("1")){
            menuItem.setIcon(R.drawable.ic_nav_notification_active);
        }else {
            menuItem.setIcon(R.drawable.ic_nav_notification_white);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Positions 0 and 1 use the default branch, so back exits only from attendance. Every
        // other screen goes back to attendance first.
        switch (selectedPos){
            default:
                if(flag){
                    super.onBackPressed();
                }else {
                    flag = true;
                    // Example: a press at 0 s shows the toast, and a press at 1.5 s exits. If the
                    // second press comes at 2.5 s, the handler has already reset flag, so the
                    // toast shows again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flag = false;
                        }
                    },2000);
                    Toast.makeText(ActivityDashboard.this,getString(R.string.press_again_to_exit),Toast.LENGTH_SHORT).show();
                }
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                swipeFragment("FragmentAttendance",null);
                break;
        }
    }

    private void CallWebService(int method,String url, final HashMap<String, String> params){
        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only logout goes through here, so any other reqType value leaves the response
                // unused.
                if(reqType == REQUEST_LOGOUT){
                    fillLogoutResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ActivityDashboard.this, getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        RequestQueue requestQueue = Preference.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void fillLogoutResponse(String response){
        try {
            JSONObject object = new JSONObject(response);
            String status = object.optString("status");
            String msg = object.optString("msg");
            // "1" means the server accepted the logout. Setting LoginStatus back to "0" makes the
            // next onCreate send the user to login.
            if(status.equals("1")){
                Preference.setString(this,"SettingPreference","LoginStatus","0");
                Preference.setString(this,"SettingPreference","student_id","");
                Preference.setString(this,"SettingPreference","student_rfid","");
                Preference.setString(this,"SettingPreference","standardid","");
                Preference.setString(this,"SettingPreference","divisionid","");
                Preference.setString(this,"SettingPreference","student_image","");
                Preference.setString(this,"SettingPreference","student_mobile","");
                Preference.setString(this,"SettingPreference","student_address","");
                Preference.setString(this,"SettingPreference","school_code","");
                Preference.setString(this,"SettingPreference","Standard","");
                Preference.setString(this,"SettingPreference","Division","");
                Preference.setString(this,"SettingPreference","student_name","");
                Preference.setString(this,"SettingPreference","student_password","");
                startActivity(new Intent(ActivityDashboard.this,ActivityLogin.class));
                finish();
                try {
                    // deleteInstanceId removes this device's Firebase instance ID. An IOException
                    // is only printed, and the user stays signed out.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if(status.equals("0")){
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            }
            // Dismissed on every parsed outcome.
            dialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not valid JSON also closes the dialog, so the screen does not stay
            // blocked.
            dialog.dismiss();
        }
    }
}
