/*
 * Stops the app's clipboard-watching feature without showing any screen. When started with the
 * extra "android.intent.extra.STOP_SERVICE" set to "true", it switches the copy notification type
 * to none and stops CBWatcherService if isMyServiceRunning finds it. It then cancels the app's
 * notifications and finishes.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.tormetor.mywordlist.free.CBWatcherService;
import com.tormetor.mywordlist.free.MyApp;

import java.util.Objects;

public class NoDisplayActivity extends AppCompatActivity {
    private static final String TAG = "MWL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Log.d(TAG, "NoDisplayActivity getExtras: ");
        if (extras != null) {
            Log.d(TAG, "NoDisplayActivity getExtras not null ");
            String stopService = extras.getString("android.intent.extra.STOP_SERVICE");
            if (stopService != null) {
                Log.d(TAG, "NoDisplayActivity STOP_SERVICE not null ");
                stopService = extras.getString("android.intent.extra.STOP_SERVICE");
                // Only the exact lowercase string "true" triggers the shutdown. Any other value,
                // such as "TRUE", leaves the service and notifications untouched.
                if (stopService.equals("true")) {
                    Log.d(TAG, "NoDisplayActivity intentWord is true ");
                    MyApp myApp = MyApp.getInstance();
                    Log.d(TAG, "NoDisplayActivity: setCopyNotificationType 3");
                    // The notification type is set to none before the running check, so the
                    // setting changes even when no service is running.
                    myApp.setCopyNotificationType(MyApp.NOTIFICATION_NONE);
                    if (isMyServiceRunning()) {
                        final Intent serviceIntent = new Intent(this, CBWatcherService.class);
                        stopService(serviceIntent);
                    }
                    // cancelAll clears every notification this app posted, not only the service's
                    // own.
                    NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(getSystemService(NOTIFICATION_SERVICE));
                    notificationManager.cancelAll();
                    finish();
                    Log.d(TAG, "NoDisplayActivity done ");
                }
            }
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) Objects.requireNonNull(this.getSystemService(Context.ACTIVITY_SERVICE));
        // Integer.MAX_VALUE removes the cap on how many running services are returned. A match is
        // found by comparing fully qualified class names.
        for (ActivityManager.RunningServiceInfo service : Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE)) {
            if (CBWatcherService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
