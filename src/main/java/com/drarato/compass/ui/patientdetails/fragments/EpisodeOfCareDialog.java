/*
 * Shows a modal listing the episodes of care passed in as arguments and lets the user pick one,
 * reporting the outcome to the DialogListener set with setDialogListener. newInstance packs the
 * title, description and episode list into the arguments bundle, onCreate reads them back, and
 * onViewCreated binds them to the views and to an EpisodeOfCareAdapter. The adapter calls back
 * into this dialog to enable or disable Apply and to reach row view holders. Selection is stored
 * on the EpisodeOfCareFHIRId objects themselves, so the Cancel button and onDestroy clear every
 * item's selected flag.
 */
package com.drarato.compass.ui.patientdetails.fragments;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.ui.patientdetails.adapters.EpisodeOfCareAdapter;
import com.drarato.compass.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

//fix width of modal if tablet
public class EpisodeOfCareDialog extends DialogFragment
    implements View.OnClickListener,
        EpisodeOfCareAdapter.ApplyButtonEnabledListener,
        EpisodeOfCareAdapter.UncheckItemsListener {

  public static final String TAG = EpisodeOfCareDialog.class.getName();

  @Nullable private String title, desc;
  @Nullable private List<EpisodeOfCareFHIRId> episodes;
  @Nullable private EpisodeOfCareAdapter adapter;

  private DialogListener listener;

  private TextView titleView, descView;

  private RecyclerView recyclerView;
  private Button cancelButton, applyButton;

  /**
   * Fraction of the screen width the dialog takes on phones after a configuration change; for
   * example, a 1080 px wide screen gives a 972 px window.
   */
  private final double widthRatio = 0.9;

  /**
   * onApply receives the adapter position of the selected episode; onCancel is used both for the
   * Cancel button and for a dialog cancel by back press or outside touch.
   */
  public interface DialogListener {
    void onApply(int position);

    void onCancel();
  }

  /**
   * The keys must match those read in onCreate; the list is stored as a parcelable ArrayList, so
   * the cast fails with a ClassCastException for any other List implementation.
   */
  @NonNull
  public static EpisodeOfCareDialog newInstance(
      String title, String desc, List<EpisodeOfCareFHIRId> episodes) {
    Bundle args = new Bundle();
    args.putString("dialog_title", title);
    args.putString("dialog_desc", desc);
    args.putParcelableArrayList("dialog_episodeofcare_fhirid_list", (ArrayList) episodes);
    EpisodeOfCareDialog fragment = new EpisodeOfCareDialog();
    fragment.setArguments(args);
    return fragment;
  }

  private void setApplyEnabled(Boolean enabled) {
    applyButton.setEnabled(enabled);
  }

  /**
   * Sets the dialog window to 460 dp converted to pixels for the current density; onResume calls
   * it only on tablets.
   */
  private void applyFixedWidth() {
    final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    params.width = (int) UiUtils.dpToPx(getContext(), 460.0F);
    getDialog().getWindow().setAttributes(params);
  }

  /**
   * Asks the adapter for the selected row and returns -1 before the adapter exists; onClick treats
   * -1 as no selection and sends nothing.
   */
  private int getSelectedItemPosition() {
    if (adapter != null) {
      return adapter.findSelectedPosition();
    }
    return -1;
  }

  @Override
  public void onItemSelected() {
    setApplyEnabled(true);
  }

  public void setDialogListener(DialogListener listener) {
    this.listener = listener;
  }

  /**
   * Gives the adapter access to the holder currently bound at an adapter position; RecyclerView
   * returns null for positions that are not laid out.
   */
  @Override
  public RecyclerView.ViewHolder getViewHolderAt(int pos) {
    return recyclerView.findViewHolderForAdapterPosition(pos);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    listener.onCancel();
  }

  @Override
  public void onClick(@NonNull View v) {
    switch (v.getId()) {
      // Selection lives on the episode objects rather than in the dialog, so the flags are cleared
      // here before the listener is told.
      case R.id.btn_cancel:
        // deselect all items
        for (EpisodeOfCareFHIRId fhir : episodes) {
          fhir.setSelected(false);
        }
        listener.onCancel();
        break;
      case R.id.btn_apply:
        // Apply is enabled only after onItemSelected, but the position is still checked, so -1
        // sends nothing.
        int selectedItem = getSelectedItemPosition();
        if (selectedItem != -1) {
          listener.onApply(selectedItem);
        }
        break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (getContext() != null) {
      if (!UiUtils.isTablet(this.getContext())) {
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        DisplayMetrics metrics = UiUtils.getDisplayMetrics(this.getContext());
        wmlp.width = (int) (metrics.widthPixels * widthRatio);
        getDialog().getWindow().setAttributes(wmlp);
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Get arguments.
    final Bundle arguments = getArguments();
    if (arguments != null) {
      title = arguments.getString("dialog_title");
      desc = arguments.getString("dialog_desc");
      episodes = arguments.getParcelableArrayList("dialog_episodeofcare_fhirid_list");
    }
    // The style is set in onCreate so it applies when the dialog is built later.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.CompassDialogTheme);
  }

  @Override
  @NonNull
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_episodeofcare_dialog, container, false);

    return view;
  }

  /**
   * Clears every episode's selected flag however the dialog goes away, so the flags do not carry
   * over to the next time the list is shown.
   */
  @Override
  public void onDestroy() {
    // deselect all items
    for (EpisodeOfCareFHIRId fhir : episodes) {
      fhir.setSelected(false);
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    if (getContext() != null) {
      if (UiUtils.isTablet(this.getContext())) {
        applyFixedWidth();
      }
    }
    super.onResume();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titleView = view.findViewById(R.id.dialog_title_tv);
    descView = view.findViewById(R.id.dialog_desc_tv);

    recyclerView = view.findViewById(R.id.dialog_episodecare_rv);

    cancelButton = view.findViewById(R.id.btn_cancel);
    applyButton = view.findViewById(R.id.btn_apply);

    // The dialog passes itself as both adapter listeners, so row changes come back through
    // onItemSelected, onItemDeselected and getViewHolderAt.
    adapter = new EpisodeOfCareAdapter(episodes, this, this);

    cancelButton.setOnClickListener(this);
    applyButton.setOnClickListener(this);
    // Apply starts disabled; onItemSelected enables it and onItemDeselected disables it again.
    setApplyEnabled(false);

    // A null or empty title or description leaves the layout's own text in place.
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
    }

    if (!TextUtils.isEmpty(desc)) {
      descView.setText(desc);
    }

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onItemDeselected() {
    setApplyEnabled(false);
  }
}
