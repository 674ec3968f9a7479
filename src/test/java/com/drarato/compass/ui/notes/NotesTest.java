package com.drarato.compass.ui.notes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.patientlist.ListItem;
import com.drarato.compass.ui.home.HomeTest;
import com.google.gson.Gson;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the note tests: a signed-in session, the sample patient 100 (episode of care EOC-1,
 * in-centre haemodialysis, modality 1) and a plain screen to start the note screens from.
 */
public abstract class NotesTest extends HomeTest {
    protected static final String PATIENT = "100";
    protected static final String EPISODE = "EOC-1";

    protected static ListItem patient() {
        return new Gson().fromJson("{\"id\":100,\"firstName\":\"Maria\",\"lastName\":\"Lopez\","
                + "\"dateOfBirth\":\"1960-04-12T00:00:00\",\"gender\":\"F\",\"displayedGender\":\"Female\","
                + "\"fhirResourceID\":\"" + PATIENT + "\",\"chartNumber\":\"C-100\",\"episodeOfCareFHIRIds\":["
                + "{\"episodeOfCareID\":\"" + EPISODE + "\",\"locationName\":\"Riverside Dialysis\","
                + "\"dialysisModalityTypeID\":1,\"dialysisModalityType\":\"HD\",\"isAki\":false}]}", ListItem.class);
    }

    protected static EpisodeOfCareFHIRId episode() {
        return patient().getEpisodeOfCareFHIRIds().get(0);
    }

    protected static DialysisScheduleReturnObject dialysis() {
        return new Gson().fromJson("{\"locationName\":\"Riverside Dialysis\",\"schedule\":\"MWF\",\"shift\":\"Morning\"}",
                DialysisScheduleReturnObject.class);
    }

    /** A signed-in session and a plain screen that starts the note screens. */
    protected static Activity caller() {
        signIn();
        return Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
    }

    /** A section group answer: the section with one text area holding value, then more items. */
    protected static String section(int group, String name, int textId, String value, String more) {
        return "{\"returnCode\":0,\"returnMessage\":\"OK\",\"returnObject\":[{\"children\":[{\"sectionControlTypeID\":162,"
                + "\"sectionGroupID\":" + group + ",\"sectionID\":" + group + ",\"modelRowID\":\"s" + group + "\",\"sectionName\":\""
                + name + "\",\"children\":[{\"sectionControlTypeID\":4,\"sectionGroupID\":" + group + ",\"sectionID\":" + textId
                + ",\"modelRowID\":\"t" + textId + "\",\"value\":\"" + value + "\",\"children\":[]}" + more + "]}]}]}";
    }

    protected static String section(int group, String name, int textId, String value) {
        return section(group, name, textId, value, "");
    }

    /** A note structure of two sections, chief complaint (group 11) and assessment (group 12). */
    protected static String structure(int type) {
        return structure(type, 9001);
    }

    protected static String structure(int type, long document) {
        return "{\"returnCode\":0,\"returnObject\":{\"documentID\":" + document + ",\"documentViewTypeID\":" + type + ",\"modalityTypeID\":1,"
                + "\"sectionDetails\":[{\"children\":["
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":11,\"sectionID\":11,\"modelRowID\":\"s11\",\"sectionName\":\"Chief complaint\",\"children\":[]},"
                + "{\"sectionControlTypeID\":162,\"sectionGroupID\":12,\"sectionID\":12,\"modelRowID\":\"s12\",\"sectionName\":\"Assessment\",\"children\":[]}]}]}}";
    }

    /** The text view under view that shows text. */
    protected static TextView textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown child of the list whose texts include text (sections arrive in any order). */
    protected static View child(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not shown");
    }
}
