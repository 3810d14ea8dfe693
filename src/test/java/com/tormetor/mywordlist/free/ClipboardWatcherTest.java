/*
 * Exercises the clipboard watcher service, the notifications it shows for copied text, its stop
 * and settings actions, and the activity that receives shared text or images. Each test starts
 * with a fresh database and the test data. watch() stores the notification type and a permanent
 * timer in the app settings before the service is created. A test then copies through the system
 * clipboard and reads the result from Robolectric's shadows of the notification manager, pending
 * intents and started activities.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.tormetor.mywordlist.free.ui.activities.MessageReceiverActivity;
import com.tormetor.mywordlist.free.ui.activities.NoDisplayActivity;
import com.tormetor.mywordlist.free.ui.activities.SettingsActivity;
import com.tormetor.mywordlist.free.ui.activities.WordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/**
 * The clipboard watcher service, its notifications, and the share target.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardWatcherTest {

    /**
     * Application context, set in setUp and used to reach the clipboard, notification and activity
     * managers.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The settings are written before create(), so the service starts with them; the returned
     * service lets a test read its foreground notification.
     */
    private CBWatcherService watch(int type) {
        MyApp.getInstance().setCopyNotificationType(type);
        MyApp.getInstance().setCopyNotificationTimerType(MyApp.NOTIFICATION_TIMER_PERMANENT);
        return Robolectric.buildService(CBWatcherService.class).create().get();
    }

    /**
     * Puts the text on the system clipboard as the primary clip, which is what the watcher reacts
     * to.
     */
    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", text));
    }

    @Test
    public void copiedWordGivesANotificationThatOpensItsMeaning() throws Exception {
        watch(MyApp.NOTIFICATION_PRIORITY);
        copy("dog.");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the priority type, copying "dog." is expected to post a notification whose text
        // keeps the trailing period as copied.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Tap to view meaning", shadowOf(notification).getContentTitle().toString());
        assertEquals("dog.", shadowOf(notification).getContentText().toString());

        // The saved intent behind the notification is opened in a real WordActivity, proving it
        // leads to the definition and not only to the right class.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WordActivity.class.getName(), open.getComponent().getClassName());
        WordActivity word = WordActivityTest.open(open);
        assertTrue(WordActivityTest.definition(word).contains("barks"));
    }

    @Test
    public void popupTypeOpensTheMeaningDirectly() {
        // No notification is read here: the popup type is expected to start WordActivity at once,
        // passing the copied word and a copy_paste flag set to true.
        watch(MyApp.NOTIFICATION_POPUP);
        copy("cat");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("cat", opened.getStringExtra("word"));
        assertTrue(opened.getBooleanExtra("copy_paste", false));
    }

    @Test
    public void stopActionStopsTheWatcherAndSettingsActionOpensSettings() {
        // Even the silent type keeps a foreground notification, and its channel must not have
        // importance NONE, or it would not be shown.
        CBWatcherService service = watch(MyApp.NOTIFICATION_SILENT);
        Notification running = shadowOf(service).getLastForegroundNotification();
        assertNotNull(running);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(notifications.getNotificationChannel(running.getChannelId()).getImportance() > NotificationManager.IMPORTANCE_NONE);
        // Action 1 opens settings and action 0 stops the watcher; the stop intent carries
        // FLAG_ACTIVITY_CLEAR_TASK.
        Intent settings = shadowOf(running.actions[1].actionIntent).getSavedIntent();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Intent stop = shadowOf(running.actions[0].actionIntent).getSavedIntent();
        assertEquals(NoDisplayActivity.class.getName(), stop.getComponent().getClassName());
        assertTrue((stop.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The activity manager shadow is told the watcher is running so the stop path finds it;
        // the test then expects the type reset to NONE, a stop of that service and the activity
        // finishing.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, CBWatcherService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        NoDisplayActivity noDisplay = Robolectric.buildActivity(NoDisplayActivity.class, stop).setup().get();
        assertEquals(MyApp.NOTIFICATION_NONE, MyApp.getInstance().getCopyNotificationType());
        assertEquals(CBWatcherService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(noDisplay.isFinishing());
    }

    @Test
    public void sharedTextReachesTheOpenWordPage() throws Exception {
        // A word page that was closed takes no more shared text.
        Robolectric.buildActivity(WordActivity.class, new Intent(app, WordActivity.class).putExtra("word", "dog")).setup().destroy();
        Robolectric.buildActivity(MessageReceiverActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Closed page")).setup();
        // Idling the main looper lets any toast from the closed page be posted before asserting
        // that there is none.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // With a word page open, the shared text is expected to reach it and show as a toast;
        // waitFor allows for it arriving after setup.
        WordActivityTest.open("cat");
        Robolectric.buildActivity(MessageReceiverActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared words")).setup();
        waitFor(() -> "Shared words".equals(ShadowToast.getTextOfLatestToast()));
        // A share with no extras at all carries nothing, and does not crash.
        Robolectric.buildActivity(MessageReceiverActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")).setup();
    }

    @Test
    public void sharedImageShowsAndTheOpenWordPageGetsNoText() throws Exception {
        WordActivityTest.open("cat");
        // A drawable from the project's resources serves as the shared image; the path is relative
        // to the directory the tests run from.
        Uri image = Uri.fromFile(new File("src/main/res/drawable/ic_level1.png").getAbsoluteFile());
        MessageReceiverActivity receiver = Robolectric.buildActivity(MessageReceiverActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, image)).setup().get();
        // The image view is filled as soon as setup returns, and an image share sends no text to
        // the open page, so no toast follows.
        assertNotNull(((ImageView) receiver.findViewById(R.id.image1)).getDrawable());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
