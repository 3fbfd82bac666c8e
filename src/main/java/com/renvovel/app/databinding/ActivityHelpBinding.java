/*
 * Gives typed access to the activity_help layout's two support MaterialButtons, its image, an
 * other-service Button and a toolbar. Both inflate overloads finish by passing the root to bind,
 * which looks up each view by id in a fixed order and constructs the binding only once all five
 * are found. Code holding a returned binding can use every field without null checks, because a
 * layout lacking one of the ids throws at bind time.
 */
package com.renvovel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.renvovel.app.R;

public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCallSupport;

  @NonNull
  public final MaterialButton btnWaSupport;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Button otherService;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after each view has been found.
   */
  private ActivityHelpBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCallSupport, @NonNull MaterialButton btnWaSupport,
      @NonNull ImageView imageView, @NonNull Button otherService, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnCallSupport = btnCallSupport;
    this.btnWaSupport = btnWaSupport;
    this.imageView = imageView;
    this.otherService = otherService;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * An attachToParent of true needs a non-null parent, since the view is added to it here. The
   * inflater itself is always told not to attach, so the root is added at most once.
   */
  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below, reporting its id.
    int id;
    missingId: {
      id = R.id.btnCallSupport;
      MaterialButton btnCallSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnCallSupport == null) {
        break missingId;
      }

      id = R.id.btnWaSupport;
      MaterialButton btnWaSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnWaSupport == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.otherService;
      // otherService is bound as a plain Button, so only Button members are available on it,
      // unlike the two MaterialButton fields.
      Button otherService = ViewBindings.findChildViewById(rootView, id);
      if (otherService == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root type throws ClassCastException here.
      return new ActivityHelpBinding((LinearLayout) rootView, btnCallSupport, btnWaSupport,
          imageView, otherService, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
