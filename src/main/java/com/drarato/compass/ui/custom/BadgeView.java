/*
 * Builds a clickable, focusable row by inflating badge_row_layout into this ConstraintLayout. It
 * binds the icon, title, badge, progress bar and divider views, then applies the XML attributes
 * from R.styleable.BadgeView through the same setters that callers use. The child views must be
 * bound before the attributes are applied, since each setter writes straight into one of them.
 * After construction, callers change the badge colour, badge text, divider and progress bar
 * through the public setters.
 */
package com.drarato.compass.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.drarato.compass.R;
import com.drarato.compass.util.Logger;

/* Custom row view that includes an icon, a title, a horizontal line and an optional badge */

public class BadgeView extends ConstraintLayout {

    private static final String TAG = BadgeView.class.getSimpleName();
    private TextView badgeTextView;
    private ImageView iconView;
    private TextView titleView;
    private View dividerView;
    private ProgressBar progressBar;
    private FrameLayout badgeContainer;

    public enum BadgeBackground {
        BADGE_BACKGROUND_RED(1), BADGE_BACKGROUND_BLUE(2);

        private final int value;

        BadgeBackground(int value) {
            this.value = value;
        }
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    @SuppressLint("NonConstantResourceId")
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        // A transparent background lets the parent show through. Being clickable and focusable
        // makes the whole row take taps and keyboard focus as one target.
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(true);
        setFocusable(true);

        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can reach them.
        inflate(getContext(), R.layout.badge_row_layout, this);

        iconView = findViewById(R.id.badge_row_icon_iv);
        titleView = findViewById(R.id.badge_row_title_tv);
        badgeContainer = findViewById(R.id.badge_row_badge_container);
        badgeTextView = findViewById(R.id.badge_row_badge_text_tv);
        progressBar = findViewById(R.id.badge_row_progressbar);
        dividerView = findViewById(R.id.badge_row_divider);

        applyAttributes(context, attrs, defStyleAttr);
    }

    @SuppressLint("NonConstantResourceId")
    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        final Resources.Theme theme = context.getTheme();
        int indexCount;
        int attributeResourceId;
        // Reads BadgeView attributes with defStyleAttr as the default style attribute and no
        // default style resource.
        final TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.BadgeView, defStyleAttr, 0);

        try {

            // getIndexCount counts only the attributes that actually have values, so unset
            // attributes never enter the loop and keep the layout's own defaults.
            indexCount = typedArray.getIndexCount();

            for (int i = 0; i < indexCount; i++) {
                attributeResourceId = typedArray.getIndex(i);

                // The case numbers are positions in R.styleable.BadgeView. Reordering that array
                // changes which setter each attribute reaches.
                switch (attributeResourceId) {
                    case 0:
                        // Falls back to ic_blank24dp when the value is not a resource.
                        setIcon(typedArray.getResourceId(attributeResourceId, R.drawable.ic_blank24dp));
                        break;
                    case 1:
                        // The divider stays shown unless the attribute is set to false.
                        setDividerVisibility(typedArray.getBoolean(attributeResourceId, true));
                        break;
                    case 2:
                        setTitleTvText(typedArray.getString(attributeResourceId));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // A failure while applying attributes is logged at info level with only its message.
            // Construction carries on, and any attributes after the failing one are not applied.
            Logger.info(TAG, e.getMessage());
        } finally {
            // Recycling in finally returns the TypedArray even when a setter throws.
            typedArray.recycle();
        }
    }

    private void setIcon(@DrawableRes int drawable) {
        iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), drawable));
    }

    private void setTitleTvText(String message) {
        titleView.setText(message);
    }

    /**
     * A null argument matches neither branch and leaves the current background unchanged.
     */
    public void setBadgeBackground(BadgeBackground shape) {
        if (shape == BadgeBackground.BADGE_BACKGROUND_RED) {
            badgeContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_badge));
        } else if (shape == BadgeBackground.BADGE_BACKGROUND_BLUE) {
            badgeContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.blue_badge));
        }
    }

    public void setBadgeText(String message) {
        // The text is set on the badge's text view only; its container's background is set
        // separately by setBadgeBackground.
        badgeTextView.setText(message);
    }

    public void setDividerVisibility(boolean visibility) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space in the layout.
        dividerView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setProgressBarVisibility(boolean visibility) {
        // Same rule as the divider: false removes the progress bar from the layout with GONE.
        progressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
