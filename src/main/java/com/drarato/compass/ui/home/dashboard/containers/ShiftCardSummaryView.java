/*
 * Shows one shift as a card: the constructor inflates shift_card_layout into this CardView and
 * keeps its title text, patient count text and icon views, while the setters fill in the text,
 * patient IDs, shift time and schedule filter. A tap on the inner shift_card view passes the
 * stored patient IDs, schedule filter and shift time to the click listener, so those setters
 * should run before the card can be tapped. Values never set are passed on as null.
 */
package com.drarato.compass.ui.home.dashboard.containers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.drarato.compass.R;
import com.drarato.compass.ui.dashboard.shiftcards.ShiftCardAdapter;

import java.util.ArrayList;

public class ShiftCardSummaryView extends CardView {

    private ImageView patientsIcon;
    private TextView shiftTitleTv;
    private TextView patientsCountTv;
    private ShiftCardAdapter.OnItemClickListener itemClickListener;
    private String scheduleFilter;
    private String shiftTime;
    private ArrayList<String> patientIds;

    public ShiftCardSummaryView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflating with this view as the root attaches the layout's views as its children, so the
     * findViewById calls below only work after the inflate.
     */
    private void initView() {
        setBackgroundColor(Color.TRANSPARENT); //Make card transparent
        setClickable(true);
        setFocusable(true);

        final FrameLayout holder = this;
        FrameLayout
                .inflate(getContext(), R.layout.shift_card_layout, holder); //Inflate the card's layout into this view

        shiftTitleTv = findViewById(R.id.shift_card_shift_title_tv);
        patientsCountTv = findViewById(R.id.shift_card_patients_count_tv);
        patientsIcon = findViewById(R.id.shift_card_patients_icon_iv);
        final CardView shiftCard = (CardView) findViewById(R.id.shift_card);

        // The listener goes on the inner shift_card view, not on this outer card, so taps reach
        // onCardClicked through that child.
        shiftCard.setOnClickListener(card -> onCardClicked(card));
    }

    private void onCardClicked(final View view) {
        // With no listener set, taps are ignored.
        if (null != itemClickListener) {
            itemClickListener.onShiftCardSelected(patientIds, scheduleFilter, shiftTime);
        }
    }

    public void showPatientsIcon() {
        patientsIcon.setImageDrawable(ContextCompat
                .getDrawable(getContext(), R.drawable.ic_patients_white_blue));
    }

    public void setShiftData(final ArrayList<String> patientIds, final String shiftTime) {
        this.patientIds = patientIds;
        this.shiftTime = shiftTime;
    }

    public void setItemClickListener(final ShiftCardAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPatientsCountText(final String text) {
        patientsCountTv.setText(text);
    }

    /**
     * A shiftId of "11" selects the first entry of schedule_filter_options. Any other value, null
     * included, selects the second, because "11".equals(null) is false.
     */
    public void setScheduleForShift(final String shiftId) {

        if ("11".equals(shiftId)) {
            scheduleFilter = getResources().getStringArray(R.array.schedule_filter_options)[0];
        } else {
            scheduleFilter = getResources().getStringArray(R.array.schedule_filter_options)[1];
        }
    }

    public void setShiftTitleTvText(final String text) {
        this.shiftTitleTv.setText(text);
    }

}
