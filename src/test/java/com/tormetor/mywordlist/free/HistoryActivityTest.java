/*
 * Robolectric test of the history screen. setUp seeds three history entries, starts
 * HistoryActivity and lays out its RecyclerView so the rows exist as child views. The single test
 * drives the list with synthetic touch events: a short tap must start WordActivity with the tapped
 * word, and a press held for one second must remove that entry from both the adapter and the
 * repository.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.db.entity.HistoryEntity;
import com.tormetor.mywordlist.free.ui.activities.HistoryActivity;
import com.tormetor.mywordlist.free.ui.activities.WordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private HistoryActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        // The entries are added as cat, dog, run, but the test relies on the list showing them as
        // run, dog, cat, so child 1 is dog and child 2 is cat.
        for (String word : new String[]{"cat", "dog", "run"}) {
            off(() -> MyApp.getInstance().getRepository().addHistory(new HistoryEntity(word, new Date())));
        }
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_word_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // A RecyclerView creates no child views until it is laid out, so getChildAt in the test
        // depends on this call.
        TestStore.layOut(list, 800);
    }

    /**
     * Builds a MotionEvent at the centre of the row in list coordinates. DOWN and UP must be given
     * the same downTime to form one gesture. The event time is the current uptime, so the time
     * that passes between the two calls sets how long the press lasted.
     */
    private void touch(View row, int action, long downTime) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void tapOpensTheWordAndLongPressDeletesIt() throws Exception {
        View dog = list.getChildAt(1);
        assertEquals("dog", ((TextView) dog.findViewById(R.id.tv_Word)).getText().toString());
        long down = SystemClock.uptimeMillis();
        touch(dog, MotionEvent.ACTION_DOWN, down);
        touch(dog, MotionEvent.ACTION_UP, down);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("dog", opened.getStringExtra("word"));

        View cat = list.getChildAt(2);
        down = SystemClock.uptimeMillis();
        touch(cat, MotionEvent.ACTION_DOWN, down);
        // Advancing the main looper by one second between DOWN and UP takes the press past the
        // platform long-press timeout. The press is then handled as a long press rather than a
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(cat, MotionEvent.ACTION_UP, down);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // After cat is deleted, the repository history must still hold run and dog in that order.
        assertEquals("[run, dog]", TestStore.await(MyApp.getInstance().getRepository().getHistory()).stream()
                .map(h -> h.word).collect(Collectors.toList()).toString());
    }
}
