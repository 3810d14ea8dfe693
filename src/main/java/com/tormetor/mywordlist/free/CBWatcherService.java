/*
 * Watches the system clipboard from a foreground service and, when text is copied, either opens
 * WordActivity straight away or posts a notification that opens it, depending on the copy
 * notification type read from MyApp. On API 26 and up, onCreate first creates the service channel
 * and calls startForeground with a persistent notification, then registers the silent and priority
 * channels. On every version it then registers performClipboardCheck as the primary-clip listener,
 * which onDestroy removes again. performClipboardCheck filters and debounces each clipboard event
 * through lastCopiedTime and passes the text to launchNotificationOreo or launchNotification,
 * which both tag the text as a word or a longer passage.
 */
package com.tormetor.mywordlist.free;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.tormetor.mywordlist.free.ui.activities.NoDisplayActivity;
import com.tormetor.mywordlist.free.ui.activities.SettingsActivity;
import com.tormetor.mywordlist.free.ui.activities.WordActivity;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class CBWatcherService extends Service {

    private final String TAG = "MWL";
    /**
     * Kept in a field so onDestroy can unregister the same instance onCreate added; a fresh method
     * reference would not match the registered listener.
     */
    private ClipboardManager.OnPrimaryClipChangedListener listener;
    /**
     * Time in milliseconds of the last clipboard text event; starting at 0 lets the first copy
     * pass the one-second gate, since the current time minus 0 far exceeds 1000.
     */
    long lastCopiedTime = 0;
    /**
     * Set by each launch method and read later by the delayed cancel runnables those methods post.
     */
    NotificationManager mNotificationManager;

    /**
     * These IDs are used both when the channels are created and when copy notifications are built,
     * so both places must change together; on API 26 and up a notification posted to a channel
     * that was never created is not shown.
     */
    String NOTIFICATION_SILENT_CHANNEL_ID = "mwl_silent_channel_02";
    String NOTIFICATION_PRIORITY_CHANNEL_ID = "mwl_priority_channel_02";

    /**
     * Started service only: binding is not supported, so null is returned.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The service notification and both copy channels are set up before the listener is
        // registered, so a copy arriving right after registration already has its channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onCreate();
            startForegroundForOreo();
            startChannelSilent();
            startChannelPriority();
        }
        listener = this::performClipboardCheck;
        Objects.requireNonNull((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(listener);
    }

    /**
     * Builds the service channel and the ongoing notification. Tapping the body opens WordActivity
     * with need_paste, STOP opens NoDisplayActivity carrying the STOP_SERVICE action and extra,
     * and SETTINGS opens SettingsActivity in a cleared task. All three PendingIntents use request
     * code 0 but target different components, so they stay distinct and do not overwrite each
     * other.
     */
    private void startForegroundForOreo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.tormetor.mywordlist.free";
            String channelName = "My Word List Background Service";
            // IMPORTANCE_LOW keeps the ongoing service notification from making noise or showing
            // a heads-up, and still shows it.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // If no NotificationManager is returned, neither the channel nor startForeground is
            // set up.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);


                Intent intentToSettings = new Intent(this, SettingsActivity.class);
                intentToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentToSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentToSettings.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_IMMUTABLE declares mutability explicitly, which apps targeting API 31 and
                // up must do for every PendingIntent.
                PendingIntent pendingIntentToSettings = PendingIntent.getActivity(this, 0, intentToSettings, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Intent notificationIntent = new Intent(this, WordActivity.class);
                notificationIntent.putExtra("need_paste", true);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Intent stopIntent = new Intent(this, NoDisplayActivity.class);
                stopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                stopIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                stopIntent.setAction("android.intent.extra.STOP_SERVICE");
                stopIntent.putExtra("android.intent.extra.STOP_SERVICE", "true");
                PendingIntent pendingIntentStop = PendingIntent.getActivity(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);



                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                Notification notification;
                // Both branches currently build the same notification, so the copy notification
                // type does not change how the service notification looks.
                if (MyApp.getInstance().getCopyNotificationType() == MyApp.NOTIFICATION_PRIORITY || MyApp.getInstance().getCopyNotificationType() == MyApp.NOTIFICATION_SILENT || MyApp.getInstance().getCopyNotificationType() == MyApp.NOTIFICATION_POPUP)
                    notification = builder.setOngoing(true)
                            .setSmallIcon(R.drawable.ic_star_border_notification)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .setContentTitle("My Word List is on. Tap to paste text.")
                            .setPriority(4)
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .addAction(R.drawable.ic_pause, "STOP", pendingIntentStop)
                            .addAction(R.drawable.ic_pause, "SETTINGS", pendingIntentToSettings)
                            .build();
                else
                    notification = builder.setOngoing(true)
                            .setSmallIcon(R.drawable.ic_star_border_notification)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .setContentTitle("My Word List is on. Tap to paste text.")
                            .setPriority(4)
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .addAction(R.drawable.ic_pause, "STOP", pendingIntentStop)
                            .addAction(R.drawable.ic_pause, "SETTINGS", pendingIntentToSettings)
                            .build();
                // Id 2 differs from the id 0 used for copy notifications, so posting or cancelling
                // a copy notification never replaces the service notification.
                startForeground(2, notification);
            }
        }
    }

    @Override
    public int onStartCommand(@SuppressLint("UnknownNullness") Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the incoming
        // intent is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Objects.requireNonNull((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(listener);
    }

    /**
     * IMPORTANCE_HIGH lets these notifications appear as heads-up, while sound and vibration are
     * switched off on the channel. Android fixes a channel's sound and importance once it has been
     * created, so changing them here only takes effect under a new channel ID.
     */
    private void startChannelPriority() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "My Word List Service Priority";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_PRIORITY_CHANNEL_ID, channelName, importance);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);



            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null)
                manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Low importance keeps copy notifications in the shade without heads-up or sound.
     */
    private void startChannelSilent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "My Word List Service Silent";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_SILENT_CHANNEL_ID, channelName, importance);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);



            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null)
                manager.createNotificationChannel(notificationChannel);
        }
    }




    /**
     * Runs on every primary-clip change. It returns early for the NONE and BAR types, reads the
     * first clip item's text, and drops events arriving within one second of the previous one. It
     * then opens WordActivity directly for POPUP, or posts a notification chosen by API level. Any
     * exception is caught and printed, so it never leaves this listener callback.
     */
    private void performClipboardCheck() {
        try {
            Log.d(TAG, "performClipboardCheck: ");
            // This exit comes before lastCopiedTime is updated, so copies made in these modes do
            // not affect the debounce.
            if (MyApp.getInstance().getCopyNotificationType() == MyApp.NOTIFICATION_NONE || MyApp.getInstance().getCopyNotificationType() == MyApp.NOTIFICATION_BAR)
                return;
            Log.d(TAG, "performClipboardCheck: getSystemService(CLIPBOARD_SERVICE");
            ClipboardManager cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (cb != null) {
                Log.d(TAG, "performClipboardCheck: cb != null");
                if (cb.hasPrimaryClip()) {
                    Log.d(TAG, "performClipboardCheck: cb.hasPrimaryClip()");
                    if (cb.getPrimaryClip() != null) {
                        Log.d(TAG, "performClipboardCheck: cb.getPrimaryClip() != null");
                        // Only the first item is read; other items in a multi-item clip are
                        // ignored.
                        ClipData.Item item = cb.getPrimaryClip().getItemAt(0);
                        if (item.getText() != null) {
                            Log.d(TAG, "performClipboardCheck: item.getText() != null");
                            // Example: events at 5000 ms and 5600 ms give a difference of 600,
                            // which is not above 1000, so the second is skipped. lastCopiedTime
                            // still moves to 5600, so a run of events under a second apart keeps
                            // being suppressed.
                            if (System.currentTimeMillis() - lastCopiedTime > TimeUnit.SECONDS.toMillis(1)) {
                                Log.d(TAG, "performClipboardCheck: System.currentTimeMillis() - lastCopiedTime > TimeUnit.SECONDS.toMillis(1)");
                                if (MyApp.getInstance().getCopyNotificationType() == MyApp.NOTIFICATION_POPUP) {
                                    String s = item.getText().toString();
                                    // Counts characters by comparing lengths before and after
                                    // removal: "a b c d" has length 7 and length 4 without spaces,
                                    // so 3 spaces. replaceAll takes a regex, but a single space
                                    // and a newline match only themselves.
                                    int spaceCount = s.length() - s.replaceAll(" ", "").length();
                                    int lineBreakCount = s.length() - s.replaceAll("\n", "").length();
                                    Intent intent = new Intent(this, WordActivity.class);
                                    intent.putExtra("copy_paste", true);
                                    intent.putExtra("word", s);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // More than two spaces (four or more space-separated words) or
                                    // more than one line break marks the copy as a passage rather
                                    // than a word.
                                    if (spaceCount > 2 || lineBreakCount > 1){
                                        intent.putExtra("copy_paste_text", true);
                                    }
                                    intent.putExtra("copy_paste_trim", true);
                                    startActivity(intent);
                                }else
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Log.d(TAG, "performClipboardCheck: launchNotificationOreo");
                                    launchNotificationOreo(this, item.getText().toString());
                                }
                                else {
                                    Log.d(TAG, "performClipboardCheck: launchNotification");
                                    launchNotification(this, item.getText().toString());
                                }
                            }

                            // Updated for every text event that gets this far, whether or not it
                            // was acted on.
                            lastCopiedTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pre-API-26 path. The notification shows the text truncated to 42 characters, and tapping it
     * opens WordActivity with the full text and the same passage flag as the popup path.
     */
    private void launchNotification(Context c, String s) {
        String text = s;
        // A 50-character string becomes its first 39 characters plus "...", 42 characters in all;
        // a 40-character string is left as is.
        if (text.length() > 40) {
            text = text.substring(0, 39) + "...";
        }
        int spaceCount = s.length() - s.replaceAll(" ", "").length();
        int lineBreakCount = s.length() - s.replaceAll("\n", "").length();
        Intent resultIntent =
                new Intent(c.getApplicationContext(), WordActivity.class);
        resultIntent.putExtra("copy_paste", true);
        resultIntent.putExtra("word", s);
        if (spaceCount > 2 || lineBreakCount > 1){
            resultIntent.putExtra("copy_paste_text", true);
        }
        resultIntent.putExtra("copy_paste_trim", true);
        // The new, cleared task is used only when WordActivity is not already showing; otherwise
        // the flags are left unset.
        if (!MyApp.getInstance().isActivityWordVisible)
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code derived from the clock so each copy gets its own PendingIntent. Every
        // result intent has the same component, so with one shared code FLAG_UPDATE_CURRENT would
        // rewrite the earlier notification's intent.
        int notId = (int) System.currentTimeMillis();
        if (notId < 0)
            notId = notId * -1;
        PendingIntent resultPendingIntent = PendingIntent.getActivity(c,
                notId,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // This method only runs below API 26, where NotificationCompat ignores the channel ID.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "notify_001")
                        .setSmallIcon(R.drawable.ic_star_border_notification)
                        .setContentTitle("Tap to view meaning")
                        .setContentText(text)
                        .setContentIntent(resultPendingIntent);

        // PRIORITY gives maximum priority with the default sound, and SILENT gives default
        // priority. Any other type keeps the builder's own default priority.
        if (MyApp.getInstance().getCopyNotificationType() == MyApp.NOTIFICATION_PRIORITY) {
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }else if (MyApp.getInstance().getCopyNotificationType() == MyApp.NOTIFICATION_SILENT) {
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        // Auto-hide cancels id 0 after 11 seconds through a Handler on the calling thread's
        // looper, while permanent makes the notification ongoing so it cannot be swiped away.
        if (MyApp.getInstance().getCopyNotificationTimerType() == MyApp.NOTIFICATION_TIMER_AUTO_HIDE) {
            new Handler().postDelayed(() -> mNotificationManager.cancel(0), 11000);
        }else if (MyApp.getInstance().getCopyNotificationTimerType() == MyApp.NOTIFICATION_TIMER_PERMANENT) {
            mBuilder.setOngoing(true);
        }

        if (mNotificationManager != null) {
            // The fixed id 0 makes each new copy replace the previous notification rather than
            // stack.
            mNotificationManager.notify(0, mBuilder.build());
        }
    }

    /**
     * API 26+ path. Only the PRIORITY and SILENT types post anything, and the choice of channel,
     * rather than setPriority, decides importance. The result intent always starts a new, cleared
     * task.
     */
    private void launchNotificationOreo(Context c, String s) {
        String text = s;
        if (text.length() > 40) {
            text = text.substring(0, 39) + "...";
        }
        int spaceCount = s.length() - s.replaceAll(" ", "").length();
        int lineBreakCount = s.length() - s.replaceAll("\n", "").length();
        Intent resultIntent =
                new Intent(c.getApplicationContext(), WordActivity.class);
        resultIntent.putExtra("copy_paste", true);
        resultIntent.putExtra("word", s);
        if (spaceCount > 2 || lineBreakCount > 1){
            resultIntent.putExtra("copy_paste_text", true);
        }
        resultIntent.putExtra("copy_paste_trim", true);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int notId = (int) System.currentTimeMillis();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(c,
                notId,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (MyApp.getInstance().getCopyNotificationType() == MyApp.NOTIFICATION_PRIORITY || MyApp.getInstance().getCopyNotificationType() == MyApp.NOTIFICATION_SILENT) {
                NotificationCompat.Builder mBuilder;
                if (MyApp.getInstance().getCopyNotificationType() == MyApp.NOTIFICATION_PRIORITY) {
                    // On API 26 and up, sound and vibration come from the channel; the nulls set
                    // on the builder only matter on older versions.
                    mBuilder =
                            new NotificationCompat.Builder(this, NOTIFICATION_PRIORITY_CHANNEL_ID)
                                    .setSound(null)
                                    .setVibrate(null)
                                    .setContentTitle("Tap to view meaning")
                                    .setContentText(text)
                                    .setSmallIcon(R.drawable.ic_star_border_notification)
                                    .setContentIntent(resultPendingIntent);
                }else {
                    mBuilder =
                            new NotificationCompat.Builder(this, NOTIFICATION_SILENT_CHANNEL_ID)
                                    .setSound(null)
                                    .setVibrate(null)
                                    .setContentTitle("Tap to view meaning")
                                    .setContentText(text)
                                    .setSmallIcon(R.drawable.ic_star_border_notification)
                                    .setContentIntent(resultPendingIntent);
                }
                if (MyApp.getInstance().getCopyNotificationTimerType() == MyApp.NOTIFICATION_TIMER_AUTO_HIDE) {
                    // Cancels id 0 after 10 seconds, which also removes a newer copy notification
                    // if one has replaced it in the meantime.
                    new Handler().postDelayed(() -> mNotificationManager.cancel(0), 10000);

                }else if (MyApp.getInstance().getCopyNotificationTimerType() == MyApp.NOTIFICATION_TIMER_PERMANENT) {
                    mBuilder.setOngoing(true);
                }
                if (mNotificationManager != null) {
                    // Id 0 again, so this replaces any earlier copy notification instead of adding
                    // another.
                    mNotificationManager.notify(0, mBuilder.build());
                }
            }

        }

    }


}
