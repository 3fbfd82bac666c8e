/*
 * Wraps the views of the activity_blacklist layout so callers reach its add button, phone-number
 * field, list, toolbar and empty-state text through typed fields instead of id lookups. Callers
 * either inflate, which builds the layout and hands the new root to bind, or call bind on an
 * already inflated root. bind resolves every required id before constructing the object, so a
 * returned binding never holds a null view, and a missing view ends in a NullPointerException
 * instead.
 */
package com.renvovel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.renvovel.app.R;

public final class ActivityBlacklistBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final TextInputEditText etPhoneNumber;

  @NonNull
  public final RecyclerView rvBlacklist;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Private, so instances come only from bind, which has already found each argument in the
   * layout.
   */
  private ActivityBlacklistBinding(@NonNull CoordinatorLayout rootView, @NonNull Button btnAdd,
      @NonNull TextInputEditText etPhoneNumber, @NonNull RecyclerView rvBlacklist,
      @NonNull Toolbar toolbar, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.etPhoneNumber = etPhoneNumber;
    this.rvBlacklist = rvBlacklist;
    this.toolbar = toolbar;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlacklistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent while telling the inflater not to attach lets it size the root's layout params
   * from parent without adding it. The root is then added here only when attachToParent is true,
   * which requires a non-null parent.
   */
  @NonNull
  public static ActivityBlacklistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_blacklist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlacklistBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below, reporting its id.
    int id;
    missingId: {
      id = R.id.btnAdd;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.etPhoneNumber;
      TextInputEditText etPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNumber == null) {
        break missingId;
      }

      id = R.id.rvBlacklist;
      RecyclerView rvBlacklist = ViewBindings.findChildViewById(rootView, id);
      if (rvBlacklist == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a CoordinatorLayout; any other root type fails here
      // with a ClassCastException rather than the missing-view error.
      return new ActivityBlacklistBinding((CoordinatorLayout) rootView, btnAdd, etPhoneNumber,
          rvBlacklist, toolbar, tvEmpty);
    }
    // Lookups run in field order, so only the first missing id is reported: if both etPhoneNumber
    // and tvEmpty are absent, the message names etPhoneNumber.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
