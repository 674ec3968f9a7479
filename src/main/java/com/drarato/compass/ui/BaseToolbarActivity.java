/*
 * Gives BaseActivity a primary toolbar. Every setContentView overload sets the content first, then
 * finds the layout's toolbar, installs it as the support action bar and hides the stock title, so
 * the toolbar_title view carries the text. The show, hide, title and elevation helpers all act on
 * that toolbar. Pressing home hides the keyboard and finishes after a short delay, and logs a
 * back-arrow event when a note header is showing.
 */
package com.drarato.compass.ui;

import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.drarato.compass.R;
import com.drarato.compass.util.UiUtils;

/**
 * Base implementation for an Activity that shows the Activity Primary Toolbar.
 */
public abstract class BaseToolbarActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView toolbar_title;

    /**
     * Requires R.id.toolbar in the content just set; without it, toolbar is null and the
     * findViewById call on it throws.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (toolbar.findViewById(R.id.toolbar_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void dismissToolbarAndFinish() {
        UiUtils.hideKeyboardForView(toolbar);
        finish();
    }

    protected void setToolbarElevation(float dp) {
        ViewCompat.setElevation(toolbar, UiUtils.dpToPx(this, dp));
    }

    protected void setToolbarTitle(@Nullable String toolbarTitle) {
        // A null or empty title leaves the previous text and visibility unchanged rather than
        // clearing them.
        if (toolbar != null && toolbarTitle != null && toolbarTitle.length() > 0) {
            toolbar_title.setText(toolbarTitle);
            toolbar_title.setVisibility(View.VISIBLE);
        }
    }

    protected void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    protected void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing is posted 200 ms later on the current thread's looper. Returning true
                // consumes the event, so BaseActivity's immediate finish for home is never
                // reached.
                new Handler().postDelayed(this::dismissToolbarAndFinish, 200);
                // The title is compared with the two note header strings; any other title logs
                // nothing.
                if (toolbar_title.getText().equals(getString(R.string.resume_basic_note_header))) {
                    logEvent("note", "basic_note", "button", "back_arrow");
                } else if (toolbar_title.getText().equals(getString(R.string.resume_comp_note_header))) {
                    logEvent("note", "comp_note", "button", "back_arrow");
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        // Only this overload applies AppTheme before the view is set; the other two keep the
        // current theme.
        setTheme(R.style.AppTheme);
        super.setContentView(view);
        initToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initToolbar();
    }
}
