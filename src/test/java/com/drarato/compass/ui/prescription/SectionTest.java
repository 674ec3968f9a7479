package com.drarato.compass.ui.prescription;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.ui.home.HomeTest;
import com.drarato.compass.ui.patientdetails.requests.ElementType;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the prescription section tests: patient 1001, episode 2001 of the sample data, a section
 * opened as a summary box opens it (PrescriptionDetailsActivity.startActivity), and helpers to
 * write answers in the data model's shape and read what the screen shows.
 */
public abstract class SectionTest extends HomeTest {
    protected static final String PATIENT = "1001";
    protected static final String EPISODE = "2001";

    protected static PrescriptionDetailsActivity open(String documentTypeId, int modality) {
        signIn();
        Activity summary = Robolectric.buildActivity(Activity.class).setup().get();
        PrescriptionDetailsActivity.startActivity(summary, documentTypeId, ElementType.Default, PATIENT,
                "Section", new EpisodeOfCareFHIRId(EPISODE, "Riverside", modality, "HD", false, null), modality);
        return next(PrescriptionDetailsActivity.class);
    }

    /** An answer envelope around returnObject. */
    protected static String answer(String returnObject) {
        return "{\"returnCode\":0,\"returnObject\":" + returnObject + "}";
    }

    /** A table of two dated columns and one row with a value in each. */
    protected static String table(String row, String first, String second) {
        return "{\"header\":[{\"values\":[\"01/05/2026\"]},{\"values\":[\"01/12/2026\"]}],\"rows\":[{\"name\":\"" + row
                + "\",\"cells\":[{\"values\":[{\"value\":\"" + first + "\"}]},{\"values\":[{\"value\":\"" + second + "\"}]}]}]}";
    }

    /** A line chart answer with one line of two values. */
    protected static String lineChart(String name, String line) {
        return answer("{\"chartName\":\"" + name + "\",\"lowerRange\":0,\"upperRange\":10,\"lines\":[{\"lineName\":\"" + line
                + "\",\"max\":9,\"min\":1,\"average\":5,\"lineValues\":[{\"valueDate\":\"01/05/2026\",\"value\":4},"
                + "{\"valueDate\":\"01/12/2026\",\"value\":6}]}]}");
    }

    /** The shown views of the class under the view. */
    protected static <T extends View> List<T> shown(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collectViews(view, type, found);
        return found;
    }

    private static <T extends View> void collectViews(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViews(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    protected static void waitForTexts(Activity activity, String... expected) {
        waitUntil(() -> texts(activity.getWindow().getDecorView()).containsAll(List.of(expected)));
    }
}
