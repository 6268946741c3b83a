/*
 * Stands in for the device and process state that Robolectric leaves to each test. newProcess
 * wipes the static state of the app's singletons and of ORMLite's helper manager, so one test
 * cannot see another's database or caches, then plainDevice sets storage, Wi-Fi and free space.
 * settle is how the tests wait: it alternates running the main looper with polling the AsyncTask
 * pool until both stay quiet. startServices runs the service intents the app queued, since
 * Robolectric records them without running them.
 */
package com.ericsson;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.ericsson.delete.Delete;
import com.ericsson.download.Download;
import com.ericsson.model.PublicationStatus;
import com.ericsson.model.all.NewPublicationSharedPreferences;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.search.Search;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.server_com.ServerCommunication;
import com.ericsson.subscription.HttpClientSingleton;
import com.ericsson.subscription.Subscription;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.lang.reflect.Modifier;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device's part, as Robolectric leaves it to the test: storage, network, free space, running
 * the background work to its end and starting the services the app asked for.
 */
public final class Host {

    private Host() {
    }

    /**
     * Forgets the app's singletons and the open database of an earlier test, as a new process
     * would, and puts the device in its plain state.
     */
    public static void newProcess() throws Exception {
        // Only these classes are cleared; a singleton held elsewhere keeps its state across tests
        // unless it is listed here.
        for (Class<?> type : new Class<?>[] {ServerCommunication.class, StaticData.class, Subscription.class,
                Download.class, Delete.class, Search.class, NewPublicationSharedPreferences.class,
                HttpClientSingleton.class, PublicationStatus.class, HelperFactory.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Final fields cannot be set and setting a primitive to null throws
                // IllegalArgumentException, so only static reference fields are cleared.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Clears OpenHelperManager's private cached helper and its use count, so the next
        // getHelper opens a new helper instead of reusing the previous test's.
        for (String name : new String[] {"helper", "instanceCount"}) {
            Field field = OpenHelperManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("helper") ? null : 0);
        }
        // Puts MainActivity's static flags back to the values a new process starts with.
        MainActivity.isLoadListNewPub = true;
        MainActivity.isInit = false;
        plainDevice();
    }

    /** A new process on a plain device, MainActivity started and its first work done. */
    public static MainActivity startApp() throws Exception {
        newProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** External storage mounted, Wi-Fi connected, mobile data off, 1 GB free on the storage. */
    public static void plainDevice() {
        // Robolectric's native graphics abort when a worker thread is the first to use NIO buffers.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(true, false);
        Context context = RuntimeEnvironment.getApplication();
        // 262144 blocks at Robolectric's 4096-byte block size give 1 GB total, free and available;
        // both the app files folder and the external storage root are registered, so either can be
        // queried.
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 262144, 262144, 262144);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    public static void setNetwork(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = network(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo mobileInfo = network(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        // Wi-Fi wins when both are up; with neither, the active network is null, which reads as no
        // network.
        shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
    }

    private static NetworkInfo network(int type, boolean connected) {
        // Subtype is 0 and isAvailable is always true; only the connected flag changes the state
        // pair.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Runs the main looper and waits for the AsyncTask threads until both stay idle. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Gives up silently after 60 seconds, so a task that never ends slows a test but does not
        // hang it.
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        // Needs three quiet checks in a row, 50 ms apart, because a finished task may post to the
        // main looper, which can then start another task.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A pool task is either running or queued, so both must be empty, and the looper must
            // have nothing due.
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts each service the app asked for, lets it handle its intent, then settles. */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each intent the app passed to startService is taken once from Robolectric's record;
        // looping until null also picks up services started by the ones run here.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Every intent is run by GCMIntentService, whatever component it names.
            ServiceController<GCMIntentService> service =
                    Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
            long end = System.currentTimeMillis() + 30000;
            // Waits up to 30 seconds for the service to stop itself, which marks its intent as
            // handled.
            while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // Then lets any background work the service started finish.
            settle();
        }
    }
}
