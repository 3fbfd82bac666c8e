/*
 * Wraps the templates screen layout. inflate builds the view tree from R.layout.activity_templates
 * and hands its root to bind. bind looks up the floating add button, progress bar, list and
 * toolbar once and stores them in final fields next to the LinearLayout root. Each public field is
 * non-null once an instance exists, because bind throws instead of building one when any lookup
 * fails.
 */
package com.renvovel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.renvovel.app.R;

public final class ActivityTemplatesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton fabAddTemplate;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvTemplates;

  @NonNull
  public final Toolbar toolbarTemplates;

  private ActivityTemplatesBinding(@NonNull LinearLayout rootView,
      @NonNull ExtendedFloatingActionButton fabAddTemplate, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvTemplates, @NonNull Toolbar toolbarTemplates) {
    this.rootView = rootView;
    this.fabAddTemplate = fabAddTemplate;
    this.progressBar = progressBar;
    this.rvTemplates = rvTemplates;
    this.toolbarTemplates = toolbarTemplates;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the layout's own root rather than the
    // parent, while a given parent still supplies the root's layout params. A true attachToParent
    // needs a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplatesBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    // Lookups run in a fixed order and the first missing view wins. If the button is found but the
    // progress bar is not, id holds R.id.progressBar when the block is left, and the message ends
    // in id/progressBar.
    missingId: {
      id = R.id.fabAddTemplate;
      ExtendedFloatingActionButton fabAddTemplate = ViewBindings.findChildViewById(rootView, id);
      if (fabAddTemplate == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvTemplates;
      RecyclerView rvTemplates = ViewBindings.findChildViewById(rootView, id);
      if (rvTemplates == null) {
        break missingId;
      }

      id = R.id.toolbarTemplates;
      Toolbar toolbarTemplates = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTemplates == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivityTemplatesBinding((LinearLayout) rootView, fabAddTemplate, progressBar,
          rvTemplates, toolbarTemplates);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
