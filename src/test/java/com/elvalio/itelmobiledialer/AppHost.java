/*
 * Drives the app under Robolectric the way Android would. It creates the service the app asks to
 * start, and the activities, including RootActivity's tab children. It also starts the local
 * softswitch server the app talks to. Each controller and receiver it makes goes into a list, and
 * close tears them all down. close also stops SIP, waits for the SIP reader thread and clears the
 * app's database singletons, so the next test starts fresh. Use one host per test, and close it
 * with try-with-resources.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SplashScreen;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import softswitch.SoftSwitch;

/**
 * Plays the host's part under Robolectric: starts the softswitch stand-in, the services and
 * activities the app asks for, and the tab children of RootActivity.
 */
public final class AppHost implements AutoCloseable {

    /**
     * The application that Robolectric built for this test. Every resource and broadcast goes
     * through it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public SoftSwitch softswitch;
    public ServiceController<DialerService> service;
    /**
     * Every controller that open made, kept so that close can destroy them and controller can look
     * them up.
     */
    private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
    /**
     * Receivers registered by listen, kept so that close can unregister them.
     */
    private final List<BroadcastReceiver> listeners = new ArrayList<BroadcastReceiver>();

    public AppHost() throws Exception {
        // Both ports come from the app's own resources, so the server listens where the app will
        // connect.
        softswitch = new SoftSwitch(app.getResources().getInteger(R.integer.softswitch_port),
                app.getResources().getInteger(R.integer.softswitch_http_port));
    }

    /** Creates the service that the app last asked to start. */
    public DialerService startService() {
        // getNextStartedService removes the intent from Robolectric's queue, so each startService
        // call takes the next pending request.
        Intent intent = shadowOf(app).getNextStartedService();
        // The arguments are flags 0 and start id 1, as for a first start.
        service = Robolectric.buildService(DialerService.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    /** Starts an activity; close() destroys it, so its receivers don't outlive the test. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /**
     * Launches the splash, runs the service until the splash opens the main screen, and shows it:
     * the splash paused, the main screen created and resumed, the finished splash stopped and destroyed.
     */
    public RootActivity launch() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        startService();
        // The splash starts RootActivity only after the service has done its work, so the looper
        // keeps running until that intent is queued.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Pausing before the root is created keeps the real order of a switch between activities.
        controller.pause();
        RootActivity root = open(RootActivity.class, shadowOf(splash).getNextStartedActivity());
        // The splash is not added to activities, so it is destroyed here and close never touches
        // it.
        controller.stop().destroy();
        return root;
    }

    /** Shows a tab's activity inside the root, as the tab host would. */
    public <T extends Activity> T showTab(RootActivity root, Class<T> type) {
        T child = open(type, null);
        // Tab children have no intent, so their parent and the root's current activity are set by
        // hand.
        shadowOf(child).setParent(root);
        shadowOf(root).setCurrentActivity(child);
        return child;
    }

    /** The controller of an activity this host opened, for a test that drives its life cycle. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> controller : activities) {
            // Compares by reference, so only the exact instance that open returned matches.
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new IllegalArgumentException("not opened by this host");
    }

    /** Rotates the screen under a tab: the host makes the tab's activity anew from the state it saved. */
    public <T extends Activity> T rotateTab(RootActivity root, T child) {
        // recreate saves state, destroys the activity and builds a new instance. The old reference
        // is then dead, so callers must use the returned one.
        T rotated = controller(child).recreate().get();
        shadowOf(rotated).setParent(root);
        shadowOf(root).setCurrentActivity(rotated);
        return rotated;
    }

    /** The app's local broadcasts of the action from now on. */
    public List<Intent> listen(String action) {
        // LocalBroadcastManager delivers through the main looper, so the list only fills when the
        // looper runs, for example in waitFor.
        List<Intent> heard = new ArrayList<Intent>();
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        listeners.add(listener);
        LocalBroadcastManager.getInstance(app).registerReceiver(listener, new IntentFilter(action));
        return heard;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop and the test.
                fail("timed out");
            }
            // idle runs the tasks that are already queued on the main thread. The short sleep
            // gives the socket threads time to produce more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle handles the work that the successful check itself posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        // The idle runs first, so pending main thread tasks run while the activities still exist.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> activity : activities) {
            try {
                // An activity that the test already destroyed throws here. The catch skips it and
                // the others are still closed.
                activity.close();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        for (BroadcastReceiver listener : listeners) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(listener);
        }
        if (service != null) {
            service.destroy();
        }
        // SIP stops before the softswitch closes, so the app stops sending before the server goes
        // away.
        SIPProvider.stop();
        AppUtils.inForeground = false;
        softswitch.close();
        // What the app's SIP reader still hands to the main thread is handled now, not in the next test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The joins wait at most five seconds per thread, so a stuck reader cannot hang the
            // run.
            if (thread.getName().equals("sip-reader")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Clears each named class's static instance field, so the next test opens a new database.
        // A missing field fails at once instead of leaving state behind.
        for (Class<?> singleton : new Class<?>[] { DatabaseHelper.class, CallLogDatabase.class, ContactStore.class }) {
            try {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
