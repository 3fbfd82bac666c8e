/*
 * Binds the activity_logs layout under a LinearLayout root: a clear-logs button, a RecyclerView, a
 * toolbar under its own id toolbarLogs, and an empty-state container. inflate creates the view
 * tree and delegates to bind, which resolves each id in order and returns a binding only when
 * every one was found. A missing id stops bind with a NullPointerException naming it, so a
 * binding's fields can be used without null checks.
 */
package com.renvovel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.renvovel.app.R;

public final class ActivityLogsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClearLogs;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Toolbar toolbarLogs;

  /**
   * This field is typed LinearLayout, not TextView, so TextView methods such as setText are not
   * available on it.
   */
  @NonNull
  public final LinearLayout tvEmpty;

  private ActivityLogsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnClearLogs,
      @NonNull RecyclerView recycler, @NonNull Toolbar toolbarLogs,
      @NonNull LinearLayout tvEmpty) {
    this.rootView = rootView;
    this.btnClearLogs = btnClearLogs;
    this.recycler = recycler;
    this.toolbarLogs = toolbarLogs;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * An attachToParent of true adds the root to parent, so it needs a non-null parent. The inflater
   * is never asked to attach, which keeps the root from being added twice.
   */
  @NonNull
  public static ActivityLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_logs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogsBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below, reporting its id.
    int id;
    missingId: {
      id = R.id.btnClearLogs;
      MaterialButton btnClearLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLogs == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // This layout is looked up by toolbarLogs rather than the toolbar id that the blacklist and
      // help bindings use.
      id = R.id.toolbarLogs;
      Toolbar toolbarLogs = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogs == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      LinearLayout tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      return new ActivityLogsBinding((LinearLayout) rootView, btnClearLogs, recycler, toolbarLogs,
          tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
