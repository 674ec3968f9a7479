package com.drarato.compass;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.session.InactivityService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the backend stand-in: waits on the main looper while
 * the app's calls run on their own threads, and follows the activities the app starts.
 */
public abstract class AppTest {
    private static final List<ActivityController<?>> started = new ArrayList<>();
    protected InactivityService inactivityService;

    @BeforeClass
    public static void handOnUncaughtExceptions() {
        // As on a device, an uncaught exception goes on to a default handler; without one, the
        // crash reporting that the app starts would end the test VM.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @Before
    public void startBackend() throws IOException {
        TestBackend.data();
        RxAndroidPlugins.reset();
        AppSession.getInstance().setLoginState(AppSession.LoginState.LOGGED_OUT);
        AppSession.getInstance().setAccessToken(null);
        // the app's own process, in the foreground
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        process.pkgList = new String[]{RuntimeEnvironment.getApplication().getPackageName()};
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(List.of(process));
        // Robolectric binds no service by itself: hand bindService the running InactivityService
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InactivityService.class);
        inactivityService = Robolectric.buildService(InactivityService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), inactivityService.onBind(intent));
    }

    @After
    public void tearDown() throws IOException {
        // destroyed, so no receiver of theirs outlives the test
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and destroyed by the app itself
            }
        }
        started.clear();
        RxJavaPlugins.setErrorHandler(null);
        TestBackend.reset();
    }

    /**
     * From here on collects what ends the app on a device: exceptions thrown by the screens' error
     * callbacks, which reach RxJava's global handler.
     */
    protected static List<Throwable> collectCrashes() {
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        return crashes;
    }

    /**
     * Brings up an activity as the system does for the intent.
     */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Runs the main looper until condition holds (at most 30 s, or the given seconds).
     */
    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 30);
    }

    public static void waitUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the app's clock run on by the given time.
     */
    public static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Waits for the app to start an activity of the given class and brings it up.
     */
    public static <T extends Activity> T next(Class<T> activityClass) {
        Activity activity = next();
        assertEquals(activityClass, activity.getClass());
        return activityClass.cast(activity);
    }

    /**
     * Waits for the app to start an activity and brings it up.
     */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(intent[0].getComponent());
        try {
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(intent[0].getComponent().getClassName());
            return launch(activityClass, intent[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the banners shown over the activity. */
    protected static List<String> banners(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if ((view.getId() == R.id.title_tv || view.getId() == R.id.message_tv) && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
