// Stand-in for androidx.databinding:databinding-adapters (not served by the registry): the android:text
// adapter that generated bindings call.
package androidx.databinding.adapters;

import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    /** Sets the text unless it shows the same characters already, so the cursor and spans stay. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        if (text instanceof Spanned) {
            if (text.equals(old)) {
                return;
            }
        } else if (text != null && TextUtils.equals(text.toString(), old.toString())) {
            return;
        }
        view.setText(text);
    }
}
