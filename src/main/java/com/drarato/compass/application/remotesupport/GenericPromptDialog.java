/*
 * Shows a non-cancelable alert with a message and one button per option, and reports the chosen
 * option's index to the caller's listener before dismissing. onCreate inflates the layout and
 * fills in the message and buttons. It then starts an optional background timer that dismisses the
 * dialog if no option is picked in time. A click interrupts that timer so it does not dismiss the
 * dialog a second time.
 */
package com.drarato.compass.application.remotesupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.compass.R;
import com.drarato.compass.util.UiUtils;

import java.util.List;

public class GenericPromptDialog extends AlertDialog {
    private final String message;
    private final List<String> options;
    private final DialogInterface.OnClickListener listener;
    private final Activity activity;
    private Thread timeoutThread;
    private final int timeoutSeconds;

    public GenericPromptDialog(String message, List<String> options,
                               DialogInterface.OnClickListener listener, Activity activity,
                               int timeoutSeconds) {
        super(activity);
        this.message = message;
        this.options = options;
        this.listener = listener;
        this.activity = activity;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_prompt_dialog);
        // Back presses and outside touches do nothing, so the dialog ends only through an option
        // click or the timeout.
        setCancelable(false);
        bindViews();
        startTimeout();
    }

    private void addOptionButtons(LinearLayout container) {
        // Every button is blue except the last, which is white; with three options, indices 0 and
        // 1 are blue and index 2 is white.
        int style = R.style.BlueButtonStyle;
        for (int i = 0; i < options.size(); i++) {
            // Makes the last button of prompt a white button instead of blue
            if(i == options.size() - 1)
                style = R.style.WhiteButtonStyle;

            Button button = new Button(new ContextThemeWrapper(activity, style), null, style);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) UiUtils.dpToPx(getContext(), 40));
            // Buttons before the last get a bottom margin; index 0 also gets one, so a single
            // option still has it.
            if (i == 0 || i < options.size() - 1)
                layoutParams.setMargins(0, 0, 0, (int) getContext()
                        .getResources().getDimension(R.dimen.margin_micro));

            button.setLayoutParams(layoutParams);
            button.setText(options.get(i));
            // The lambda needs an effectively final copy of the loop index.
            final int index = i;
            button.setOnClickListener(v -> onOptionClicked(index, v));
            container.addView(button);
        }
    }

    /**
     * Example: "Allow  full access\nto computer" becomes "Allow screen viewing access\n\nto
     * device"; the replacements are regex-based and also match inside longer words.
     */
    private String formatMessage() {
        return message
                .trim()
                .replaceAll(" +", " ")
                .replaceAll("\n", "\n\n")
                .replaceAll("\t ", "")
                .replaceAll("computer", "device")
                .replaceAll("full access", "screen viewing access");
    }

    private void startTimeout() {
        // Zero means no timeout and no thread.
        if (timeoutSeconds != 0) {
            timeoutThread = new Thread(this::dismissAfterTimeout, "GenericPromptDialogTimeout");
            timeoutThread.start();
        }
    }

    private void bindViews() {
        final TextView promptMessageTextView = findViewById(R.id.prompt_message_tv);
        final LinearLayout buttonContainerLinearLayout =
                findViewById(R.id.prompt_button_container_ll);

        promptMessageTextView.setText(formatMessage());
        addOptionButtons(buttonContainerLinearLayout);
    }

    private void onOptionClicked(int index, View v) {
        // Interrupting the sleeping timer makes it exit through the caught InterruptedException
        // without dismissing.
        if (timeoutThread != null)
            timeoutThread.interrupt();

        listener.onClick(this, index);
        dismiss();
    }

    private void dismissAfterTimeout() {
        try {
            // Seconds are converted to milliseconds in int arithmetic, so 30 becomes 30000.
            Thread.sleep(timeoutSeconds * 1000);
            if(isShowing())
                dismiss();
        } catch (InterruptedException ignored) {

        }
    }
}
