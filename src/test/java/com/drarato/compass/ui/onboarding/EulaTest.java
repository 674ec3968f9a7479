package com.drarato.compass.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.eula.EulaSummaryDialog;
import com.drarato.compass.ui.home.activity.NotificationPermissionActivity;
import com.drarato.compass.ui.onboarding.activity.EulaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class EulaTest extends OnboardingTest {

    @Before
    public void userWhoHasNotAccepted() throws IOException {
        writeUser(false, false);
        TestBackend.write("application/eula/accept", "{\"returnCode\": 0, \"returnObject\": true}");
    }

    private static boolean sent(String path) {
        return TestBackend.journal().stream().anyMatch(entry -> entry.method.equals("POST") && entry.path.equals(path));
    }

    @Test
    public void acceptingTheEulaGoesOn() throws IOException {
        EulaActivity eula = (EulaActivity) signedIn();
        dialog(eula, EulaSummaryDialog.Factory.getTag());
        eula.findViewById(R.id.agree_btn).performClick();

        next(NotificationPermissionActivity.class);
        assertTrue(sent("application/eula/accept"));
        assertTrue(eula.isFinishing());
    }

    @Test
    public void decliningTheEulaReturnsToSignIn() throws IOException {
        EulaActivity eula = (EulaActivity) signedIn();
        eula.findViewById(R.id.disagree_btn).performClick();
        click(dialog(eula, EulaActivity.class.getName()), R.id.negative_btn);

        assertTrue(eula.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
        assertFalse(sent("application/eula/accept"));
    }
}
