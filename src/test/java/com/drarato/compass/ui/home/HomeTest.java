package com.drarato.compass.ui.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.drarato.compass.AppTest;
import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.network.request.NewTokenRequest;
import com.drarato.compass.network.response.onboarding.SignInResponse;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.signin.NewTokenTask;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

/**
 * Base of the home-screen tests: a session signed in against the backend stand-in as the sample
 * user (location RIV-01, id 77, provider 501) with every dashboard feature granted, and the home
 * screen started as sign-in starts it.
 */
public abstract class HomeTest extends AppTest {
    private static int journalStart;

    @Before
    public void markJournal() {
        journalStart = TestBackend.journal().size();
    }

    protected static void signIn() {
        NewTokenTask task = ApiEndpoints.RequestFactory.requestToken();
        task.setRequestValues(new NewTokenTask.NewTokenParams(new NewTokenRequest.Builder()
                .grantType("password").username("dr.rivera").password("Compass-Demo-1").build()));
        SignInResponse[] response = new SignInResponse[1];
        task.createObservable().subscribe(signedIn -> response[0] = signedIn);
        waitUntil(() -> response[0] != null);
        SignInResponse.SignInResponseObject answer = response[0].getReturnObject();
        AppSession session = AppSession.getInstance();
        session.clear();
        session.setAccessToken(answer.getAccessToken());
        session.setRefreshToken(answer.getRefreshToken());
        session.setUserId(answer.getProviderID());
        session.setProviderName(answer.getFirstName() + " " + answer.getLastName());
        session.setApplicationSettings(answer.getApplicationSettings());
        session.setLoginState(AppSession.LoginState.LOGGED_IN);
        // shifts (feature 3, service 2), prescriptions (feature 5, service 3), banners (1), notes (4)
        session.setFeatures(new ArrayList<>(List.of(3, 5)));
        session.setTokenPermissions(new ArrayList<>(List.of(1, 2, 3, 4)));
    }

    protected static HomeActivity home() {
        signIn();
        Activity signInScreen = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.start(signInScreen);
        return next(HomeActivity.class);
    }

    protected static long requests(String pathStart) {
        return journal().stream().filter(e -> e.path.startsWith(pathStart)).count();
    }

    /** The requests of this test. */
    private static List<StandInBackend.Entry> journal() {
        List<StandInBackend.Entry> all = TestBackend.journal();
        synchronized (all) {
            return new ArrayList<>(all.subList(journalStart, all.size()));
        }
    }

    /** The last request whose path starts so, or null. */
    protected static StandInBackend.Entry lastRequest(String pathStart) {
        StandInBackend.Entry found = null;
        for (StandInBackend.Entry entry : journal()) {
            if (entry.path.startsWith(pathStart)) {
                found = entry;
            }
        }
        return found;
    }

    /** The message of the dialog shown under the tag, or null. */
    protected static String dialogMessage(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null || dialog.getDialog() == null) {
            return null;
        }
        TextView message = dialog.getDialog().findViewById(R.id.dialog_desc_tv);
        return message == null ? null : message.getText().toString();
    }

    /** The texts of the shown text views under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
