package com.drarato.compass.ui.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarato.compass.AppTest;
import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.onboarding.activity.SignInActivity;
import com.drarato.compass.ui.onboarding.activity.SplashActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

/**
 * Tests that begin where the user does: the launcher opens the splash, which opens sign-in.
 */
public abstract class OnboardingTest extends AppTest {

    /**
     * The sample user, with the given EULA answer and push-notification flag.
     */
    protected static void writeUser(boolean acceptedEula, boolean push) throws IOException {
        TestBackend.write("token/users", "[{\"username\": \"dr.rivera\", \"password\": \"Compass-Demo-1\","
                + " \"claims\": {\"sub\": \"dr.rivera\", \"ProviderFeatureIDs\": \"1,2,3\", \"Permissions\": \"1,2\"},"
                + " \"answer\": {\"returnCode\": 0, \"returnObject\": {\"providerID\": 501, \"userName\": \"dr.rivera\","
                + " \"firstName\": \"Ana\", \"lastName\": \"Rivera\", \"hasAcceptedEULA\": " + acceptedEula + ","
                + " \"featureFlags\": [{\"name\": \"push_notifications\", \"isEnabled\": " + push + "}]}}}]");
    }

    /**
     * Starts the app as the launcher does and lets the splash move on to sign-in.
     */
    protected static SignInActivity openSignIn() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch(SplashActivity.class, launcher);
        // the splash measures its load on another thread, then waits out the rest of its 2.5 s
        waitUntil(() -> {
            advance(Duration.ofMillis(500));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return next(SignInActivity.class);
    }

    /**
     * The sign-in screen, once the version check has enabled signing in.
     */
    protected static SignInActivity signInScreen() {
        SignInActivity signIn = openSignIn();
        waitUntil(() -> signIn.findViewById(R.id.sign_in_btn).isEnabled());
        return signIn;
    }

    protected static void signIn(SignInActivity signIn, String username, String password) {
        ((EditText) signIn.findViewById(R.id.username_et)).setText(username);
        ((EditText) signIn.findViewById(R.id.password_et)).setText(password);
        signIn.findViewById(R.id.sign_in_btn).performClick();
    }

    /**
     * Signs in as the sample user and returns the screen that follows.
     */
    protected static Activity signedIn() {
        SignInActivity signIn = signInScreen();
        signIn(signIn, "dr.rivera", "Compass-Demo-1");
        return next();
    }

    /**
     * Waits for a dialog with the given tag and returns it.
     */
    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment[] dialog = new DialogFragment[1];
        waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && tag.equals(fragment.getTag())) {
                    dialog[0] = (DialogFragment) fragment;
                }
            }
            return dialog[0] != null;
        });
        return dialog[0];
    }

    protected static void click(DialogFragment dialog, int buttonId) {
        dialog.requireView().findViewById(buttonId).performClick();
    }
}
