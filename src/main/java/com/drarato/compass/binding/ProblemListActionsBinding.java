/*
 * Binds fragment_problem_list_actions: a RelativeLayout that carries a title, a divider and
 * delete, edit and resolve text actions. inflate builds the tree unattached, attaches it when
 * asked, and calls bind, which resolves the children by id and reuses the root as
 * actionsContainer. The first absent id ends the lookups and is named in a NullPointerException.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class ProblemListActionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View actionsDivider;

  @NonNull
  public final TextView actionsTitleTv;

  /**
   * Not looked up by id: it is the root view itself, so it and getRoot() return the same
   * RelativeLayout.
   */
  @NonNull
  public final RelativeLayout actionsContainer;

  @NonNull
  public final TextView deleteActionTv;

  @NonNull
  public final TextView editActionTv;

  @NonNull
  public final TextView resolveActionTv;

  private ProblemListActionsBinding(@NonNull RelativeLayout rootView,
      @NonNull View actionsDivider, @NonNull TextView actionsTitleTv,
      @NonNull RelativeLayout actionsContainer, @NonNull TextView deleteActionTv,
      @NonNull TextView editActionTv, @NonNull TextView resolveActionTv) {
    this.rootView = rootView;
    this.actionsDivider = actionsDivider;
    this.actionsTitleTv = actionsTitleTv;
    this.actionsContainer = actionsContainer;
    this.deleteActionTv = deleteActionTv;
    this.editActionTv = editActionTv;
    this.resolveActionTv = resolveActionTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProblemListActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps inflate from adding the view; parent, when given, supplies layout
    // params, and attachToParent true needs it non-null.
    View root = inflater.inflate(R.layout.fragment_problem_list_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProblemListActionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actions_divider;
      View actionsDivider = rootView.findViewById(id);
      if (actionsDivider == null) {
        break missingId;
      }

      id = R.id.actions_title_tv;
      TextView actionsTitleTv = (TextView) rootView.findViewById(id);
      if (actionsTitleTv == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so this step never breaks and leaves id unchanged.
      RelativeLayout actionsContainer = (RelativeLayout) rootView;

      id = R.id.problem_list_action_delete;
      TextView deleteActionTv = (TextView) rootView.findViewById(id);
      if (deleteActionTv == null) {
        break missingId;
      }

      id = R.id.problem_list_action_edit;
      TextView editActionTv = (TextView) rootView.findViewById(id);
      if (editActionTv == null) {
        break missingId;
      }

      id = R.id.problem_list_action_resolve;
      TextView resolveActionTv = (TextView) rootView.findViewById(id);
      if (resolveActionTv == null) {
        break missingId;
      }

      // actionsContainer fills both the root slot and the field slot of the constructor.
      return new ProblemListActionsBinding(actionsContainer, actionsDivider,
          actionsTitleTv, actionsContainer, deleteActionTv, editActionTv, resolveActionTv);
    }
    // Example: a layout missing problem_list_action_edit passes the divider, title and delete
    // lookups, breaks at edit, and reports that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
