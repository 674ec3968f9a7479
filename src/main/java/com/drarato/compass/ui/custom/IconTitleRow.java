/*
 * Builds a clickable, focusable row by inflating icon_title_row_layout into this ConstraintLayout.
 * It binds the icon, title, badge icon and divider, then applies the XML attributes from
 * R.styleable.IconTitleRow through the same setters. The views are bound before the attributes are
 * read because each setter writes straight into one of them. Afterwards, callers can toggle the
 * badge icon and the divider.
 */
package com.drarato.compass.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.drarato.compass.R;
import com.drarato.compass.util.Logger;

/* Custom row view that includes an icon, a title, an optional badge icon and a divider line. */

public class IconTitleRow extends ConstraintLayout {

    private static final String TAG = IconTitleRow.class.getSimpleName();
    private ImageView iconView;
    private ImageView badgeView;
    private TextView titleView;

    private View dividerView;

    public IconTitleRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTitleRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    @SuppressLint("NonConstantResourceId")
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        // A transparent background plus clickable and focusable make the whole row act as one
        // touch and focus target.
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(true);
        setFocusable(true);

        // Inflating with this view as root attaches the layout's children here for the lookups
        // below.
        inflate(getContext(), R.layout.icon_title_row_layout, this);

        iconView = findViewById(R.id.icon_title_row_icon_iv);
        titleView = findViewById(R.id.icon_title_row_title_tv);
        badgeView = findViewById(R.id.icon_title_row_badge_iv);
        dividerView = findViewById(R.id.icon_title_row_divider);

        applyAttributes(context, attrs, defStyleAttr);
    }

    @SuppressLint("NonConstantResourceId")
    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        final Resources.Theme theme = context.getTheme();
        int indexCount;
        int attributeResourceId;
        // Reads from R.styleable.IconTitleRow with the given default style attribute and no default
        // style resource.
        final TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.IconTitleRow, defStyleAttr, 0);

        try {

            // Only attributes that have values are counted, so unset attributes keep the layout's
            // defaults.
            indexCount = typedArray.getIndexCount();

            for (int i = 0; i < indexCount; i++) {
                attributeResourceId = typedArray.getIndex(i);

                // Cases are positions in R.styleable.IconTitleRow, so that array's order decides which
                // setter runs.
                switch (attributeResourceId) {
                    case 0:
                        // ic_blank24dp is used when the value is not a resource.
                        setIcon(typedArray.getResourceId(attributeResourceId, R.drawable.ic_blank24dp));
                        break;
                    case 1:
                        // The divider stays visible unless the attribute is false.
                        setDividerVisibility(typedArray.getBoolean(attributeResourceId, true));
                        break;
                    case 2:
                        // A null from getString leaves the title empty.
                        setTitleTvText(typedArray.getString(attributeResourceId));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Errors are logged at info level with only their message, and construction continues;
            // attributes after the failing one are not applied.
            Logger.info(TAG, e.getMessage());
        } finally {
            // Recycled in finally so the array is returned on both the normal and the error path.
            typedArray.recycle();
        }
    }

    private void setIcon(@DrawableRes int drawable) {
        iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), drawable));
    }

    private void setTitleTvText(String message) {
        titleView.setText(message);
    }

    public void setBadgeIconVisibility(boolean visibility) {
        // GONE removes the badge icon from the layout instead of just hiding it.
        badgeView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setDividerVisibility(boolean visibility) {
        // Same GONE rule as the badge icon, so a hidden divider takes no space.
        dividerView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
