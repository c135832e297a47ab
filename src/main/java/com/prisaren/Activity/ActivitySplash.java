/*
 * Shows a full-screen splash with two entry animations, then after a 2000 ms delay routes the user
 * by the stored LoginStatus preference. If it is "1", the saved credentials are posted to the
 * login endpoint and the reply opens the dashboard or the login screen; otherwise the login screen
 * opens at once. All requests go through CallWebService, which posts form parameters with Volley
 * and picks the reply parser from the reqType field. reqType must therefore be set just before
 * each call, and only one request may be pending at a time. A version check uses the same dispatch
 * and either shows an out-of-date dialog or falls through to the same login decision.
 */
package com.prisaren.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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

public class ActivitySplash extends AppCompatActivity
{
    /**
     * Both images get their entry animation in onCreate and are not touched again.
     */
    private ImageView topImage, bottomImage;

    /**
     * Tags stored in reqType; the response listener switches on them to choose
     * fillCheckVersionResponse or fillLoginResponse.
     */
    private final static int REQUEST_CHECK_VERSION = 0, REQUEST_LOGIN = 1;
    /**
     * Written just before each CallWebService call but read only when the reply arrives, so the
     * value at reply time decides which parser runs.
     */
    private int reqType;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        topImage = findViewById(R.id.topImage);
        bottomImage = findViewById(R.id.bottomImage);

        // Both animations start together, so they play during the 2000 ms wait posted below.
        topImage.startAnimation(AnimationUtils.loadAnimation(ActivitySplash.this, R.anim.down));
        bottomImage.startAnimation(AnimationUtils.loadAnimation(ActivitySplash.this, R.anim.up));

        // Built up front and used only when the stored login flag is not "1".
        final Intent intent = new Intent(ActivitySplash.this, ActivityLogin.class);
        // The Handler is created on the main thread, so the delayed login check and startActivity
        // also run on the UI thread. onDestroy removes it, so leaving early opens nothing.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // LoginStatus defaults to "0", so a fresh install with no stored flag goes to the
                // login screen; only the exact string "1" starts the silent login.
                if (Preference.getString(ActivitySplash.this,
                        "SettingPreference",
                        "LoginStatus", "0").equals("1"))
                {
                    login();
                } else
                {
                    startActivity(intent);
                    finish();
                }
            }
        }, 2000);

    }

    /**
     * Posts the installed version code and the saved school code (empty if never saved) to the
     * version endpoint. Without a network it shows a toast and finishes this activity instead.
     */
    private void checkVersion()
    {
        if (Preference.isNetworkAvailable(this))
        {
            String school_code = Preference.getString(this, "SettingPreference", "school_code", "");

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("version", Preference.getVersionCode(this));
            hashMap.put("school_code", school_code);

            // Set before CallWebService so that the reply is parsed by fillCheckVersionResponse.
            reqType = REQUEST_CHECK_VERSION;
            CallWebService(Request.Method.POST, "https://api.example/hp_services/version.php", hashMap);
        } else
        {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Re-sends the mobile number, school code and password stored in SettingPreference, with
     * device_type fixed at "0" and this device's push token. A preference that was never saved is
     * sent as an empty string. Without a network it shows a toast and finishes.
     */
    private void login()
    {
        if (Preference.isNetworkAvailable(this))
        {
            String sStudentMobile = Preference.getString(this, "SettingPreference", "student_mobile", "");
            String sSchoolCode = Preference.getString(this, "SettingPreference", "school_code", "");
            String sStudentPassword = Preference.getString(this, "SettingPreference", "student_password", "");

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("school_code", sSchoolCode);
            hashMap.put("student_mobile", sStudentMobile);
            hashMap.put("student_password", sStudentPassword);
            hashMap.put("device_type", "0");
            // getToken can return null before a token exists; the empty-string fallback keeps the
            // fcm_token parameter present in every request.
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null)
                hashMap.put("fcm_token", token);
            else
                hashMap.put("fcm_token", "");

            // Set before CallWebService so that the reply is parsed by fillLoginResponse.
            reqType = REQUEST_LOGIN;
            CallWebService(Request.Method.POST, "https://api.example/hp_services/login.php", hashMap);
        } else
        {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Uses the app's one RequestQueue. Any network or HTTP error goes to the login
     * screen, whichever request failed.
     */
    private void CallWebService(int method, String url, final HashMap<String, String> hashMap)
    {
        // Overriding getParams below makes Volley send the map as form-encoded POST body
        // parameters.
        StringRequest request = new StringRequest(method, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // A reqType value outside the two tags matches no case, and the response
                        // is dropped.
                        switch (reqType)
                        {
                            case REQUEST_CHECK_VERSION:
                                fillCheckVersionResponse(response);
                                break;
                            case REQUEST_LOGIN:
                                fillLoginResponse(response);
                                break;
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(ActivitySplash.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(ActivitySplash.this, ActivityLogin.class));
                finish();
            }
        })
        {
            // Returns the caller's map as the body; the parameter is final so this anonymous
            // subclass can capture it.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                return hashMap;
            }
        };
        // Volley runs the request off the main thread and delivers both listeners back on it, so
        // the handlers may touch views and start activities.
        RequestQueue queue = Preference.getRequestQueue(this);
        queue.add(request);
    }

    private void fillCheckVersionResponse(String sJSON)
    {
        // Gson returns null for an empty body. A null result or any status other than "1" (for
        // example "0") shows the update dialog.
        Version mVersion = new Gson().fromJson(sJSON, Version.class);
        if (mVersion == null || !mVersion.status.equals("1"))
        {
            dialogOutDate();
        } else
        {
            // Uses the same routing as the splash delay: a stored flag of "1" logs in again,
            // otherwise the login screen opens.
            if (Preference.getString(this, "SettingPreference", "LoginStatus", "0").equals("1"))
            {
                login();
            } else
            {
                startActivity(new Intent(ActivitySplash.this, ActivityLogin.class));
                finish();
            }
        }
    }

    /**
     * Status "1" stores the profile and opens the dashboard, and "0" clears the login flag.
     * Malformed JSON opens the login screen. Any other status leaves this screen open with nothing
     * further happening.
     */
    private void fillLoginResponse(String sJSON)
    {
        try
        {
            JSONObject object = new JSONObject(sJSON);
            // optString gives "" for a missing key, so a reply with no status matches neither
            // branch below.
            String status = object.optString("status");
            String msg = object.optString("msg");
            if (status.equals("1"))
            {
                // Each profile field is copied into SettingPreference, and a missing field is
                // stored as "" by optString. student_mobile is overwritten with the server's
                // value.
                JSONObject jsonObject = object.optJSONObject("data");
                // Keeps the flag at "1" so the next launch takes the silent login path in onCreate
                // again.
                Preference.setString(ActivitySplash.this, "SettingPreference", "LoginStatus", "1");
                Preference.setString(ActivitySplash.this, "SettingPreference", "student_id", jsonObject.optString("student_id"));
                Preference.setString(ActivitySplash.this, "SettingPreference", "student_rfid", jsonObject.optString("student_rfid"));
                Preference.setString(ActivitySplash.this, "SettingPreference", "standardid", jsonObject.optString("standardid"));
                Preference.setString(ActivitySplash.this, "SettingPreference", "divisionid", jsonObject.optString("divisionid"));
                Preference.setString(ActivitySplash.this, "SettingPreference", "student_mobile", jsonObject.optString("student_mobile"));
                Preference.setString(ActivitySplash.this, "SettingPreference", "student_address", jsonObject.optString("student_address"));
                Preference.setString(ActivitySplash.this, "SettingPreference", "Standard", jsonObject.optString("Standard"));
                Preference.setString(ActivitySplash.this, "SettingPreference", "Division", jsonObject.optString("Division"));
                Preference.setString(ActivitySplash.this, "SettingPreference", "student_name", jsonObject.optString("student_name"));

                startActivity(new Intent(ActivitySplash.this, ActivityDashboard.class));
                finish();
            } else if (status.equals("0"))
            {
                // Clearing the flag makes the next launch skip the silent login and go straight to
                // the login screen; the server's msg is what the toast shows.
                Preference.setString(ActivitySplash.this, "SettingPreference", "LoginStatus", "0");
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(ActivitySplash.this, ActivityLogin.class));
                finish();
            }
        } catch (JSONException e)
        {
            // Only the JSONObject constructor can throw here, since the later reads use opt
            // methods; unparseable text therefore lands in this branch.
            e.printStackTrace();
            startActivity(new Intent(ActivitySplash.this, ActivityLogin.class));
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // A null token matches everything, so every callback and message posted to this handler is
        // dropped, not only the splash Runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Both buttons finish the activity; Update first calls Preference.rateAction.
     */
    private void dialogOutDate()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.application_is_out_of_date_please_update_to_get_latest);
        // Not cancelable, so back and outside taps cannot dismiss it, and the user must pick a
        // button.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                Preference.rateAction(ActivitySplash.this);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.cancel();
                finish();
            }
        });

        final AlertDialog alert = builder.create();
        // The colour is set in the show listener because getButton returns null until the dialog
        // has been shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface arg0)
            {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        alert.show();
    }

}
