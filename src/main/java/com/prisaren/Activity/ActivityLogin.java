/*
 * Signs a student in and then checks whether the app version is still allowed before opening
 * ActivityDashboard. On a tap, the button is hidden and the progress bar shown. isValid rejects
 * empty fields, and login posts the credentials and FCM token. One Volley listener passes each
 * reply to fillLoginResponse or fillCheckVersionResponse, based on the reqType set just before the
 * call. Each failure path brings the button back and hides the progress bar.
 */
package com.prisaren.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.prisaren.Model.Version;
import com.prisaren.R;
import com.prisaren.Utils.Preference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {

    private Toolbar topToolbar;
    private TextView tvLogin;
    private ProgressBar progressBar;
    private EditText etSchoolCode,etMobile,etPassword;

    /**
     * Holds the kind of request last sent. The response listener reads it, so the version check
     * must set it only after the login reply has been handled.
     */
    private int reqType;
    final private static int REQUEST_CHECK_VERSION = 0;
    final private static int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViewComponent();

        TextView mTitle = topToolbar.findViewById(R.id.mTitle);
        ImageView mIcon = topToolbar.findViewById(R.id.mIcon);

        mTitle.setText(getString(R.string.app_name));
        mIcon.setImageResource(R.mipmap.ic_launcher);

        progressBar.setVisibility(View.GONE);
        tvLogin.setOnClickListener(this);

    }

    private void initViewComponent() {
        topToolbar = findViewById(R.id.topToolbar);
        tvLogin = findViewById(R.id.tvLogin);
        progressBar = findViewById(R.id.progressBar);
        etSchoolCode = findViewById(R.id.etSchoolCode);
        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The button is swapped for the progress bar before validation and swapped back if
            // validation fails, so the user cannot submit twice while a request is running.
            case R.id.tvLogin:
                try {
                    tvLogin.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    if(isValid())
                        login();
                    else{
                        tvLogin.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
        }
    }

    private void login(){
        if(Preference.isNetworkAvailable(this)){
            HashMap<String,String> map = new HashMap<>();
            map.put("school_code",etSchoolCode.getText().toString());
            map.put("student_mobile",etMobile.getText().toString());
            map.put("student_password",etPassword.getText().toString());
            map.put("device_type","0");
            // A token that is not ready yet is sent as an empty string, so the fcm_token key is
            // always in the request.
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            if(fcmToken!=null) {
                map.put("fcm_token", fcmToken);
            }else {
                map.put("fcm_token", "");
            }
            reqType = REQUEST_LOGIN;
            CallWebService(Request.Method.POST,"https://api.example/hp_services/login.php",map);
        }else {
            Toast.makeText(ActivityLogin.this,getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
            tvLogin.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after a successful login. It sends this app's version and the school code that
     * was just stored.
     */
    private void checkVersion(){
        if(Preference.isNetworkAvailable(this)){
            String schoolCode = Preference.getString(this,"SettingPreference","school_code","");
            HashMap<String,String> map = new HashMap<>();
            map.put("version", Preference.getVersionCode(ActivityLogin.this));
            map.put("school_code",schoolCode);
            reqType = REQUEST_CHECK_VERSION;
            CallWebService(Request.Method.POST,"https://api.example/hp_services/version.php",map);
        }else {
            Toast.makeText(ActivityLogin.this,getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
            // Offline, the activity closes, even though the login details were already saved.
            finish();
        }
    }

    /**
     * Fields are checked in order, and only the first empty one gets a toast. Example: school code
     * filled and mobile empty shows enter_mobile_no and skips the password check. A field of only
     * spaces counts as filled.
     */
    private boolean isValid(){
        if(etSchoolCode.getText().toString().equals("")){
            Toast.makeText(this,getString(R.string.enter_school_code),Toast.LENGTH_SHORT).show();
            return false;
        }
        if(etMobile.getText().toString().equals("")){
            Toast.makeText(this,getString(R.string.enter_mobile_no),Toast.LENGTH_SHORT).show();
            return false;
        }
        if(etPassword.getText().toString().equals("")){
            Toast.makeText(this,getString(R.string.enter_password),Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void CallWebService(int method,String url, final HashMap<String, String> params){
        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each reply goes to the handler for the request type set last.
                switch (reqType){
                    case REQUEST_LOGIN:
                        fillLoginResponse(response);
                        break;

                    case REQUEST_CHECK_VERSION:
                        fillCheckVersionResponse(response);
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Used for failed requests of both types. It always brings the login button back.
                Toast.makeText(ActivityLogin.this,getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                tvLogin.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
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

    private void fillLoginResponse(String response){
        try {
            JSONObject object = new JSONObject(response);
            String status = object.optString("status");
            String msg = object.optString("msg");
            // Most fields come from the response's data object. school_code and student_password
            // are taken from the input fields instead.
            if(status.equals("1")){
                JSONObject data = object.optJSONObject("data");
                Preference.setString(this,"SettingPreference","LoginStatus","1");
                Preference.setString(this,"SettingPreference","student_id",data.optString("student_id"));
                Preference.setString(this,"SettingPreference","student_rfid",data.optString("student_rfid"));
                Preference.setString(this,"SettingPreference","standardid",data.optString("standardid"));
                Preference.setString(this,"SettingPreference","divisionid",data.optString("divisionid"));
                Preference.setString(this,"SettingPreference","student_image",data.optString("student_image"));
                Preference.setString(this,"SettingPreference","student_mobile",data.optString("student_mobile"));
                Preference.setString(this,"SettingPreference","student_address",data.optString("student_address"));
                Preference.setString(this,"SettingPreference","school_code",etSchoolCode.getText().toString());
                Preference.setString(this,"SettingPreference","Standard",data.optString("Standard"));
                Preference.setString(this,"SettingPreference","Division",data.optString("Division"));
                Preference.setString(this,"SettingPreference","student_name",data.optString("student_name"));
                Preference.setString(this,"SettingPreference","student_password",etPassword.getText().toString());
                // LoginStatus is already "1" at this point, so the dashboard will open directly on
                // the next launch even if this check later fails.
                checkVersion();
            }else{
                // Any status other than "1" counts as a failed login and stores LoginStatus as
                // "0".
                Preference.setString(this,"SettingPreference","LoginStatus","0");
                Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
                tvLogin.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tvLogin.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void fillCheckVersionResponse(String response) {
        Gson gson = new Gson();
        // Gson maps the reply onto Version. An empty body gives null, which is treated the same as
        // an out-of-date status.
        Version version = gson.fromJson(response, Version.class);
        if(version!=null) {
            // Only status "1" opens the dashboard; finish() takes the login screen off the back
            // stack.
            if (version.status.equals("1")) {
                startActivity(new Intent(ActivityLogin.this, ActivityDashboard.class));
                finish();
            }else{
                dialogOutDate();
            }
        }else {
            dialogOutDate();
        }
    }

    private void dialogOutDate(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLogin.this);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.application_is_out_of_date_please_update_to_get_latest);
        // Not cancelable, so the user must pick a button, and both buttons close the login screen.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Preference.rateAction(ActivityLogin.this);
                finish();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });


        final AlertDialog alert = builder.create();
        // getButton only returns a view once the dialog is shown, so the Update button's color is
        // set in the show listener.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        alert.show();
    }
}
