package com.tormetor.mywordlist.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormetor.mywordlist.free.db.AppDatabase;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import store.ExpansionFileBuilder;

/**
 * The stand-in store for the tests: builds the expansion file once, places it where the store
 * puts it, or installs its data files as the launcher's first run leaves them.
 */
public final class TestStore {
    /**
     * This path is relative to the working folder the tests run in.
     */
    public static final File WORK = new File("target/test-store");
    private static File sObb;

    /**
     * The file is built once for the whole test run and reused by every later call. The method is
     * synchronized so two callers never build it at once.
     */
    public static synchronized File obb() throws IOException {
        if (sObb == null) {
            sObb = ExpansionFileBuilder.build(RuntimeEnvironment.getApplication(), ExpansionFileBuilder.sources(),
                    WORK, new File(WORK, "obb"));
        }
        return sObb;
    }

    /**
     * Closes and forgets the singletons that outlive a test's application (the database, the
     * repository, and the view model factory and local broadcasts, which keep the application they
     * were made with), so that the test's screens work on its own application and database.
     */
    public static void freshDatabase() throws Exception {
        // Every field typed as its own class is cleared, the pattern a singleton's holder uses.
        // field.get(null) works only where such fields are static.
        for (Class<?> type : new Class<?>[]{AppDatabase.class, DataRepository.class,
                ViewModelProvider.AndroidViewModelFactory.class, LocalBroadcastManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    // The database is closed before it is forgotten, so the next test's copy is
                    // not left beside an open one.
                    if (field.get(null) instanceof AppDatabase) ((AppDatabase) field.get(null)).close();
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the database work off the main thread, as the app does, and returns its result. */
    public static <T> T off(java.util.concurrent.Callable<T> work) throws Exception {
        // Each call gets its own thread and shuts it down afterwards. get() waits, and it rethrows
        // the work's failure inside an ExecutionException.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    public interface Work {
        void run() throws Exception;
    }

    /**
     * This overload takes work with no result, so void lambdas need no return.
     */
    public static void off(Work work) throws Exception {
        off(() -> {
            work.run();
            return null;
        });
    }

    /** Adds a word group (a custom list) of that name and returns its id. */
    public static int addGroup(String name) throws Exception {
        // Unboxes the returned long, then narrows it to an int id.
        return (int) (long) off(() -> MyApp.getInstance().getRepository().addWordList(
                new WordListEntity(name, MyApp.WORD_LIST_CUSTOM, new Date(), new Date())));
    }

    /** Runs the main looper until background work has delivered the condition, or fails. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // There are up to 750 rounds with 20 ms sleeps, about 15 seconds plus looper time. The
        // condition is tested before the first sleep.
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting");
    }

    /** Lays the view out at 480 pixels wide and the given height, as a screen would. */
    public static void layOut(android.view.View view, int height) {
        // The height is exact, so a list shows as many rows as fit in it.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    /** Lays the list out and returns its row whose text view (by id) shows the text. */
    public static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int textId, String text) throws InterruptedException {
        // This is a one-slot array because the lambda can only capture effectively final locals.
        android.view.View[] found = {null};
        waitFor(() -> {
            // The list is laid out again each round because its rows may arrive late. If several
            // rows match, the last one wins.
            layOut(list, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView view = list.getChildAt(i).findViewById(textId);
                if (view != null && view.getText().toString().equals(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next value the LiveData delivers. */
    public static <T> T await(LiveData<T> liveData) throws InterruptedException {
        Object[] value = {null};
        // This flag tells a delivered null apart from no delivery.
        boolean[] delivered = {false};
        Observer<T> observer = v -> {
            value[0] = v;
            delivered[0] = true;
        };
        // An observer added to LiveData that already holds a value gets that value at once.
        liveData.observeForever(observer);
        waitFor(() -> delivered[0]);
        // The observer is removed, so it does not outlive the call and see later tests' values.
        liveData.removeObserver(observer);
        @SuppressWarnings("unchecked") T result = (T) value[0];
        return result;
    }

    public static File file(String name) throws IOException {
        // Building the expansion file also leaves the data files in WORK.
        obb();
        return new File(WORK, name);
    }

    /**
     * Puts the expansion file in the app's OBB folder, as the store does on install. The host's
     * device gets the shared storage that OBB folders live on.
     */
    public static void placeExpansionFile(Context context) throws IOException {
        // Without shared storage the host has no OBB folder, so one is added first.
        if (context.getObbDir() == null) {
            ShadowEnvironment.addExternalDir("storage");
        }
        context.getObbDir().mkdirs();
        Files.copy(obb().toPath(), new File(context.getObbDir(), ExpansionFileBuilder.OBB_NAME).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Installs the data files as the first run does, and has the app open them. */
    public static void installData(Context context) throws IOException {
        for (String name : ExpansionFileBuilder.DATA_FILES) {
            // The database goes to the app's own path, and the other files go to the external
            // files folder. Replacing existing files gives each test fresh copies.
            File target = name.equals("dataenc.db") ? MyApp.dbFile : new File(context.getExternalFilesDir(null), name);
            target.getParentFile().mkdirs();
            Files.copy(file(name).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The app opens the files only after every copy is in place.
        MyApp.getInstance().initDataFiles();
    }
}
