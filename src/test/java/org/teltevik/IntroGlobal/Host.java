package org.teltevik.IntroGlobal;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host's part under Robolectric: mounted external storage in a fixed folder, the
 * stand-in server of stubs/ as the HTTP proxy, the storage permission granted, the activities the
 * app starts, the JobScheduler jobs and services it hands on run, and the main looper idled.
 */
public class Host {
    public static final File DATA = new File("stubs/data");
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> mRunningServices = new HashMap<>();
    private final List<ActivityController<?>> mActivities = new ArrayList<>();
    private final Map<Activity, Activity> mCallers = new HashMap<>();
    private final Map<Activity, Integer> mRequestCodes = new HashMap<>();
    private ContentServer mServer;
    private ServerSocket mLink;

    public Host(File serverRoot) throws ReflectiveOperationException, IOException {
        // Each test is a new app process: no receiver of an earlier test's activities stays
        // registered, and no job goes to an earlier test's JobScheduler.
        Field broadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcastManager.setAccessible(true);
        broadcastManager.set(null, null);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        File external = new File("target/external").getAbsoluteFile();
        delete(external);
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(external, 100000, 100000, 100000);
        serve(serverRoot);
    }

    /** Points the app's HTTP requests at a stand-in server over serverRoot. */
    public void serve(File serverRoot) throws IOException {
        stop();
        mServer = new ContentServer(serverRoot);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
    }

    public void stop() throws IOException {
        if (mServer != null) mServer.stop();
        if (mLink != null) mLink.close();
    }

    /** Puts a slow link between the app and the stand-in server: 256 bytes each 100 ms towards the app. */
    public void slowDown() throws IOException {
        ServerSocket link = mLink = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        int serverPort = mServer.getPort();
        Thread accepting = new Thread(() -> {
            try {
                while (true) {
                    Socket app = link.accept();
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort);
                    pump(app, server, 0);
                    pump(server, app, 100);
                }
            } catch (IOException e) {
                // The link is closed.
            }
        });
        accepting.setDaemon(true);
        accepting.start();
        System.setProperty("http.proxyPort", String.valueOf(link.getLocalPort()));
    }

    private static void pump(Socket from, Socket to, long pause) {
        Thread pumping = new Thread(() -> {
            byte[] buffer = new byte[256];
            try {
                for (int read; (read = from.getInputStream().read(buffer)) != -1; Thread.sleep(pause)) {
                    to.getOutputStream().write(buffer, 0, read);
                }
                from.close();
                to.close();
            } catch (IOException | InterruptedException e) {
                // Either side hung up.
            }
        });
        pumping.setDaemon(true);
        pumping.start();
    }

    /** Makes the active network a connected one of the given ConnectivityManager type, or none for null. */
    public void network(Integer type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Starts the manifest's launcher activity as Android does and follows the app while it moves on. */
    public Activity launch() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /**
     * Runs the work handed on, destroys the finished activities and hands their results to the
     * activities that asked for them, starts each activity the app asked for; returns the top one.
     */
    public Activity follow(Activity activity) {
        while (true) {
            runWork();
            boolean finished = false;
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                ActivityController<?> controller = mActivities.get(i);
                Activity done = controller.get();
                if (!done.isFinishing() || done.isDestroyed()) continue;
                controller.pause().stop().destroy();
                finished = true;
                Integer requestCode = mRequestCodes.get(done);
                if (requestCode != null && requestCode >= 0) {
                    shadowOf(mCallers.get(done)).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
            }
            ShadowActivity.IntentForResult next;
            do {
                next = shadowOf(activity).getNextStartedActivityForResult();
                shadowOf(app).getNextStartedActivity();
            } while (next != null && next.intent.getComponent() == null);
            if (next != null) {
                Activity caller = activity;
                activity = start(next.intent);
                mCallers.put(activity, caller);
                mRequestCodes.put(activity, next.requestCode);
            } else if (!finished) {
                for (int i = mActivities.size() - 1; ; i--) {
                    if (!mActivities.get(i).get().isDestroyed()) return mActivities.get(i).get();
                }
            }
        }
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            mActivities.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the enqueued JobScheduler work and the started services until none is left. A
     * JobIntentService or IntentService handles its intent here; a plain Service gets the start
     * command, and its own threads go on.
     */
    public void runWork() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null && !scheduler.getAllPendingJobs().isEmpty()) {
                JobInfo job = scheduler.getAllPendingJobs().get(0);
                scheduler.cancel(job.getId());
                intent = new Intent().setComponent(job.getService());
            }
            if (intent == null) return;
            handle(intent);
        }
    }

    public void handle(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals("onHandleWork") || method.getName().equals("onHandleIntent")) {
                    method.setAccessible(true);
                    method.invoke(Robolectric.buildService(type, intent).create().get(), intent);
                    return;
                }
            }
            Service service = mRunningServices.get(type.getName());
            if (service == null || shadowOf(service).isStoppedBySelf()) {
                service = Robolectric.buildService(type, intent).create().get();
                mRunningServices.put(type.getName(), service);
            }
            service.onStartCommand(intent, 0, 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app's own threads, idling the main looper, until done says so or 10 s pass. */
    public void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
