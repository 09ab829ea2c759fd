/*
 * Starts the app: sets up crash reporting, applies the saved language, then asks the server
 * whether this build may still run. If no network is reported, a blocking dialog offers to close
 * the process or restart this screen. If the server accepts the version, a three-second delay
 * leads to the welcome or main screen depending on login status. A rejected version shows a
 * blocking dialog that opens the store listing, while a failed or non-200 reply only shows a toast
 * and leaves this screen open.
 */
package com.sellero.deliveryEmpire;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.crashlytics.android.Crashlytics;

import entity.BaseResonse;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import api.APIConstants;
import utils.SharedPreferenceManager;

public class SplashActivity extends AppCompatActivity {

    /**
     * Both dialogs are built once in initCheckConnectivityDialog and shown later by onCreate or by
     * the version reply; neither can be cancelled by Back or by touching outside it.
     */
    private Dialog checkInternNetConnectionDialog, updateDialog;
    private Button bt_close, bt_tryAgain, bt_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        // The stored language code is applied to the app resources, so strings fetched afterwards,
        // such as the error toast text, come from that locale.
        Locale myLocale = new Locale(SharedPreferenceManager.getInstance(getBaseContext()).getLanguage());
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);

        // Must run before the network check, since both branches of the check may show a dialog
        // created here.
        initCheckConnectivityDialog();

        // Without a network the version request is never sent, and the dialog becomes the only way
        // forward.
        if (isNetworkConnected())
            checkVersion();
        else
            checkInternNetConnectionDialog.show();

    }

    private void initCheckConnectivityDialog() {
        checkInternNetConnectionDialog = new Dialog(this);
        checkInternNetConnectionDialog.setContentView(R.layout.dialog_check_connectivity);
        checkInternNetConnectionDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkInternNetConnectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        checkInternNetConnectionDialog.setCancelable(false);

        bt_close = (Button) checkInternNetConnectionDialog.findViewById(R.id.bt_close);
        bt_tryAgain = (Button) checkInternNetConnectionDialog.findViewById(R.id.bt_tryAgain);

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInternNetConnectionDialog.dismiss();
                finish();
                // After finishing this screen, the whole process is ended as well.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        bt_tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying launches a fresh copy of this activity and finishes the current one, so
                // onCreate repeats the locale, dialog and network steps from the start.
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(intent);
                finish();
            }
        });


        updateDialog = new Dialog(this);
        updateDialog.setCancelable(false);
        updateDialog.setContentView(R.layout.dialog_store_update);
        updateDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        updateDialog.setCancelable(false);

        bt_update = (Button) updateDialog.findViewById(R.id.bt_update);
        bt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                final String appPackageName = getPackageName();
                // The store app link is tried first; if no app handles market URIs, the same
                // package is opened as a web page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    private void splash(){
        // The Handler is created on the main thread here, so the runnable runs on that thread
        // after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back during the wait finished this screen: the app stays closed.
                if (isFinishing())
                    return;
                // The saved login flag picks the next screen: the welcome screen when not logged
                // in, the main screen otherwise. This screen is then finished so Back does not
                // return to it.
                if (!SharedPreferenceManager.getInstance(getBaseContext()).getLoginStatus()) {
                    Intent intent1 = new Intent(SplashActivity.this, WelcomeActivity.class);
                    startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent1);
                }
                finish();
            }
        }, 3000);
    }

    /**
     * Returns true whenever the system reports an active network, without checking that the server
     * can be reached; an unreachable server instead ends in onError of checkVersion.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(SplashActivity.this.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    private void checkVersion() {
        Log.e("QP","versionCode : "+ "3.1.5");
        // Posts the build version and the platform name; for the app to continue, the reply's
        // status must be the string 200 and its message the string Yes.
        AndroidNetworking.post(APIConstants.BASE_URL + "delivery/api/v1/check-app-compatibility")
                .addBodyParameter("version", "3.1.5")
                .addBodyParameter("system", "android")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsObject(BaseResonse.class, new ParsedRequestListener<BaseResonse>() {
                    @Override
                    public void onResponse(BaseResonse response) {
                        // Example: status 200 with message No shows the update dialog, while
                        // status 500 shows only the toast and nothing further happens on this
                        // screen.
                        if(response.getStatus().equals("200")) {
                            if (response.getMessage().equals("Yes")) {
                                splash();
                            } else {
                                updateDialog.show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(),getString(R.string.err_connection_string),Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(getApplicationContext(),getString(R.string.err_connection_string),Toast.LENGTH_LONG).show();
                    }

                });

    }

}
