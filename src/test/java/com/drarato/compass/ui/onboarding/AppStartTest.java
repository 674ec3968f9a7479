package com.drarato.compass.ui.onboarding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarato.compass.R;
import com.drarato.compass.ui.onboarding.activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start as the launcher does it, on the sample data: splash, then sign-in, with a
 * screenshot in target/screenshots/. With -Dcompass.start.signIn=true it also signs in as the
 * sample user and screenshots the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStartTest extends OnboardingTest {

    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File folder = new File("target/screenshots");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherOpensSplashThenSignIn() throws IOException {
        // ProviderHubApplication.onCreate ran to its end: the notification channel is its last step
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(RuntimeEnvironment.getApplication().getString(R.string.push_notifications_channel_id)));

        SignInActivity signIn = signInScreen();
        screenshot(signIn, "sign-in");

        if (Boolean.getBoolean("compass.start.signIn")) {
            signIn(signIn, "dr.rivera", "Compass-Demo-1");
            Activity following = next();
            assertTrue(signIn.isFinishing());
            screenshot(following, "after-sign-in");
        }
    }
}
