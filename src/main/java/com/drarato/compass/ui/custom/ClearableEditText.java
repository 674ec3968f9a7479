/*
 * Adds a clear icon at the end of an AppCompatEditText and shows it only while there is text and
 * the icon is not forced hidden. The view registers itself, through the superclass setters, as its
 * own touch, focus and text listener. The overridden setters store the caller's listeners instead,
 * so this class handles each event first and then forwards it. A touch that goes down and up
 * within 200 pixels on each axis counts as a tap, and a tap inside the icon's area empties the
 * text and calls the ClearListener.
 */
package com.drarato.compass.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;

import com.drarato.compass.R;

/* The ClearableEditText displays an icon at the end of the input box after the user begins to enter text.
*  When the user presses the icon, all text within the input box is cleared. */

public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener,
        View.OnFocusChangeListener, TextWatcher {

    /**
     * Notified after the icon clears the text; may be null.
     */
    public ClearListener clearButtonListener;
    private Drawable clearIcon;
    private View.OnTouchListener touchListener;
    private View.OnFocusChangeListener focusChangeListener;
    /**
     * Coordinates of the last ACTION_DOWN, compared with ACTION_UP to tell a tap from a drag;
     * until the first down they stay 0.
     */
    private float downX;
    private float downY;
    /**
     * When true, the icon stays hidden whatever the text is.
     */
    private boolean alwaysHideClearIcon;

    public ClearableEditText(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    // Draw a drawable into bitmap
    private Bitmap toBitmap(Drawable drawable) {

        // A BitmapDrawable already holds a bitmap, so that bitmap is returned as is.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Any other drawable is rendered at its intrinsic size. createBitmap rejects a width or
        // height that is not positive, so the drawable must report a real size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }




    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {

        // Add the clear button on the right.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_delete, null);
        OffsetBitmapDrawable bitmapDrawable = new OffsetBitmapDrawable(getResources(), toBitmap(drawable));
        DrawableCompat.wrap(bitmapDrawable);

        // Tinted with the current hint colour so the icon matches the hint text.
        DrawableCompat.setTint(bitmapDrawable, getCurrentHintTextColor());
        clearIcon = bitmapDrawable;

        // Setting the icon once with intrinsic bounds gives it bounds. setClearIconVisible later
        // uses setCompoundDrawables, which keeps the bounds the drawable already has.
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_nano));
        // Starts hidden because the field starts with no text.
        setClearIconVisible(false);

        // These calls go to super because this class's own setters only store outside listeners.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private boolean isTapWithinSlop(
            final float downX,
            final float upX,
            final float downY,
            final float upY) {

        final float deltaX, deltaY;

        deltaX = Math.abs(downX - upX);
        deltaY = Math.abs(downY - upY);

        // True when both distances are at most 200 pixels. Example: down at (10, 10) and up at
        // (150, 250) gives deltaY 240, so it is not a tap.
        return !(deltaX > 200.0f || deltaY > 200.0f);
    }

    public void setAlwaysHideClearIcon(boolean hide) {
        alwaysHideClearIcon = hide;
    }

    private void setClearIconVisible(boolean visible) {

        // onTouch checks the drawable's visible flag before clearing, so the flag must match what
        // is drawn.
        clearIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom; only the right slot changes,
        // and the other three are put back.
        setCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1],
                visible ? clearIcon : null,
                compoundDrawables[3]);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Runs both on gaining and on losing focus, so here the icon depends on the text alone.
        setClearIconVisible(getText().length() > 0 && !alwaysHideClearIcon);

        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(@NonNull final CharSequence s,
            final int start,
            final int before,
            final int count) {

        // Only a focused field updates the icon, so text set while unfocused leaves the icon as it
        // was until the next focus change.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0 && !alwaysHideClearIcon);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.focusChangeListener = onFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    @Override
    public boolean onTouch(@NonNull View view, @NonNull MotionEvent motionEvent) {

        // While the field is focused, the parent is told not to take this gesture for scrolling;
        // ACTION_UP below lifts that.
        if (view.isFocused()) {

            // Disallow the touch request for parent scroll on touch of child view.
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }

        boolean tapped = false;
        switch (motionEvent.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:

                // The up position is cut to whole pixels before the slop check and the hit test.
                int intX = (int) motionEvent.getX();
                int intY = (int) motionEvent.getY();
                /* Set up notification depending on whether tap was intended. */
                if (isTapWithinSlop(downX, intX, downY, intY)) {
                    tapped = true;
                    // The hit area is x greater than width minus right padding minus icon width,
                    // and y less than icon height plus right padding. Example: width 600, right
                    // padding 20 and a 48 by 48 icon give x above 532 and y below 68.
                    if (clearIcon.isVisible() &&
                            intY < (clearIcon.getIntrinsicHeight() + getPaddingRight()) &&
                            intX > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())) {
                        // Clearing fires onTextChanged with empty text, which hides the icon when
                        // the field is focused.
                        getText().clear();
                        if (clearButtonListener != null) {
                            clearButtonListener.onClear();
                        }
                    }
                }
                /* Allow later parent scrolls to be caught*/
                if (view.isFocused()) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }

        // The outside listener sees every event and decides the result. Returning false lets
        // EditText's own touch handling run, which clicks only a field that already has focus.
        final boolean handled = touchListener != null && touchListener.onTouch(view, motionEvent);
        // A tap anywhere, not only on the icon, triggers performClick when the outside listener
        // handled it or the field is not focused.
        if (tapped && (handled || !view.isFocused())) {
            view.performClick();
        }
        return handled;
    }

    public interface ClearListener {
        void onClear();
    }

    public void setOnClearButtonListener(ClearListener clearListener) {
        this.clearButtonListener = clearListener;
    }
}
