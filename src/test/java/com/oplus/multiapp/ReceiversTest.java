/*
 * Tests the app's broadcast handling and its black-list load at start-up under Robolectric. The
 * App subclass below is the application, so the black-list data file and its backup live in a temp
 * dir. Work on the common executor and on AsyncTask's serial executor is waited for with drain,
 * and main-looper work with Start.settle. Results are read back from the two files, the data
 * manager, shared preferences and the Statistics log tag. romUpdate plays the update service's
 * part: it inserts a provider row and sends the update broadcast.
 */
package com.oplus.multiapp;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.utils.AppExecutors;
import com.oplus.multiapp.utils.MultiAppBlackListUpdateHelper;
import com.oplus.romupdate.RomUpdateProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReceiversTest.App.class)
public class ReceiversTest {
    /**
     * Name of the bundled asset that the start-up load is expected to copy into the data file.
     */
    static final String ASSET = "sys_multi_app_black_list.xml";

    /**
     * The app as the platform starts it, but with user 0's device-protected storage
     * (/data/user_de/0/com.oplus.multiapp/, fixed in MultiAppConstants) mapped to the app's
     * device-protected data dir, which Robolectric keeps in a temp dir, before the start-up work
     * (held back until then) reads it.
     */
    public static class App extends MultiAppApplication {
        @Override
        public void onCreate() {
            // The blocker is queued before super.onCreate, so start-up work that super.onCreate
            // queues on the same executor waits behind it. await gives up after five seconds, so
            // if the mapping never counts down, that work would still run after the timeout.
            CountDownLatch mapped = new CountDownLatch(1);
            AppExecutors.getInstance().commonThread().execute(() -> await(mapped));
            super.onCreate();
            try {
                Field field = Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                Unsafe unsafe = (Unsafe) field.get(null);
                // Robolectric's device-protected data dir for the app, which the two paths are
                // moved under.
                String dir = createDeviceProtectedStorageContext().getDataDir().getPath();
                for (String name : new String[] {"MULTI_APP_BLACK_LIST_CONFIG_XML_FILE",
                        "MULTI_APP_BLACK_LIST_CONFIG_XML_BACKUP_FILE"}) {
                    Field path = MultiAppConstants.class.getField(name);
                    // Only the file name of each constant's path is kept, so a value ending in
                    // /list.xml becomes dir + "/list.xml".
                    String file = new File((String) path.get(null)).getName();
                    // The new path is written straight into the static field's storage through
                    // Unsafe, using the field's base and offset.
                    unsafe.putObject(unsafe.staticFieldBase(path), unsafe.staticFieldOffset(path),
                            dir + "/" + file);
                }
            } catch (ReflectiveOperationException e) {
                // A lookup failure fails app start, so no test goes on with the unmapped paths.
                throw new AssertionError(e);
            }
            // Releases the executor's thread, which then runs the held start-up work against the
            // mapped paths.
            mapped.countDown();
        }
    }

    static void await(CountDownLatch latch) {
        try {
            // Waits at most five seconds and ignores whether the count reached zero, so callers
            // carry on after a timeout.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Waits until the tasks given to the executor so far have run. */
    static void drain(Executor executor) {
        CountDownLatch done = new CountDownLatch(1);
        // The countDown task runs only after the tasks queued ahead of it, provided the executor
        // runs its tasks one at a time in order.
        executor.execute(done::countDown);
        await(done);
    }

    static String read(String path) {
        return MultiAppBlackListUpdateHelper.fileConvertToString(new File(path));
    }

    static String asset() throws Exception {
        return MultiAppBlackListUpdateHelper.streamConvertToString(
                RuntimeEnvironment.getApplication().getAssets().open(ASSET));
    }

    static long uploads() {
        return ShadowLog.getLogsForTag("Statistics").stream()
                .filter(log -> log.msg.contains(" multi_usage ")).count();
    }

    @Test
    public void otaUploadsTheUsageOnce() {
        Context context = RuntimeEnvironment.getApplication();
        MultiAppStatistics.getInstance().setBooleanInstructionRead();
        for (int i = 1; i <= 2; i++) {
            // A final copy of i, because the lambda below can only capture an effectively final
            // variable.
            int sent = i;
            context.sendBroadcast(new Intent(MultiAppConstants.ACTION_OPLUS_RECOVER_UPDATE_SUCCESSED));
            // On pass 1 this returns once the first upload is logged. On pass 2 it waits the full
            // two seconds or so for a second upload, and the assert then requires the count to
            // still be 1.
            Start.settle(() -> uploads() >= sent);
            assertEquals(1, uploads());
        }
        // The "upload" count in the "multiapp" preferences must also show a single upload after
        // two broadcasts.
        assertEquals(1, context.getSharedPreferences("multiapp", 0).getInt("upload", 0));
    }

    @Test
    public void startLoadsTheBlackListIntoTheDataFileAndItsBackup() throws Exception {
        // Start-up load runs on the common executor, so draining it means the load has finished.
        drain(AppExecutors.getInstance().commonThread());

        assertEquals(List.of("com.android.vending", "com.google.android.gms"),
                MultiAppDataManager.getInstance().getBlackApps());
        // The file's line breaks are removed before it is compared with the asset's text.
        assertEquals(asset(), read(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE)
                .replace("\n", ""));
        // The backup file must match the data file byte for byte as a string.
        assertEquals(read(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE),
                read(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_BACKUP_FILE));
    }

    @Test
    public void romUpdateWritesOnlyANewerList() throws Exception {
        drain(AppExecutors.getInstance().commonThread());
        // Registers the provider under this authority so that romUpdate's insert has a provider to
        // reach.
        Robolectric.setupContentProvider(RomUpdateProvider.class, "com.oplus.romupdate.provider.db");
        String newer = "<list><version>2</version><pkg>a.b</pkg></list>";
        romUpdate(3, newer);
        assertEquals(newer, read(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE));
        assertEquals(newer, read(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_BACKUP_FILE));

        // This row has a higher row version (4 against 3) but the same list version (2) inside the
        // XML. The data file must keep the first list.
        romUpdate(4, "<list><version>2</version><pkg>c.d</pkg></list>");
        assertEquals(newer, read(MultiAppConstants.MULTI_APP_BLACK_LIST_CONFIG_XML_FILE));
    }

    static void romUpdate(int version, String xml) {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        // The row is keyed by the app's filter name, which the broadcast below also lists.
        row.put("filterName", MultiAppConstants.FILTER_NAME);
        row.put("version", version);
        row.put("xml", xml);
        context.getContentResolver().insert(MultiAppConstants.UPDATE_URI, row);
        Intent intent = new Intent(MultiAppConstants.ACTION_ROM_UPDATE);
        intent.putStringArrayListExtra(MultiAppConstants.ROM_UPDATE_CONFIG_LIST,
                new ArrayList<>(List.of("other", MultiAppConstants.FILTER_NAME)));
        // Sent with the app's permission as the required receiver permission.
        context.sendBroadcast(intent, MultiAppConstants.OPLUS_PERMISSION);
        // The condition is already true, so settle skips its loop and only idles the main looper
        // once, which delivers the broadcast.
        Start.settle(() -> true);
        // Waits for work the receiver hands to AsyncTask's serial executor, the file writes
        // checked after each call.
        drain(AsyncTask.SERIAL_EXECUTOR);
    }
}
