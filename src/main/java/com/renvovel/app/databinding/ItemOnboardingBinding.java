/*
 * Binds a single onboarding slide, R.layout.item_onboarding, so the icon, title and description
 * can be set through the three public fields. inflate builds the slide, and bind resolves the
 * views below the LinearLayout root in the order icon, description, title. The first view not
 * found stops the search. getRoot returns the very view given to bind, so the fields and the root
 * always belong to the same inflated tree.
 */
package com.renvovel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvovel.app.R;

public final class ItemOnboardingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSlideIcon;

  @NonNull
  public final TextView tvSlideDesc;

  @NonNull
  public final TextView tvSlideTitle;

  private ItemOnboardingBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSlideIcon,
      @NonNull TextView tvSlideDesc, @NonNull TextView tvSlideTitle) {
    this.rootView = rootView;
    this.ivSlideIcon = ivSlideIcon;
    this.tvSlideDesc = tvSlideDesc;
    this.tvSlideTitle = tvSlideTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params and for addView. With attachToParent true and a null
    // parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnboardingBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.ivSlideIcon;
      ImageView ivSlideIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSlideIcon == null) {
        break missingId;
      }

      id = R.id.tvSlideDesc;
      TextView tvSlideDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSlideDesc == null) {
        break missingId;
      }

      id = R.id.tvSlideTitle;
      TextView tvSlideTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSlideTitle == null) {
        break missingId;
      }

      // Construction happens only here, after every lookup returned non-null, which is what makes
      // the @NonNull fields hold.
      return new ItemOnboardingBinding((LinearLayout) rootView, ivSlideIcon, tvSlideDesc,
          tvSlideTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
