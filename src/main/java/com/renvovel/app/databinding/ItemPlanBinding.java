/*
 * Binds one plan card, R.layout.item_plan, whose CardView root holds a buy button, a bordered
 * LinearLayout and four text views for name, price, description and a recommended label. inflate
 * creates the card and bind collects those views, which callers then reach through the public
 * fields. Unlike the other views, cardPlan is not looked up: it is the root itself, so getRoot()
 * and cardPlan return the same object.
 */
package com.renvovel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.renvovel.app.R;

public final class ItemPlanBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnBuy;

  @NonNull
  public final CardView cardPlan;

  @NonNull
  public final LinearLayout planBorder;

  @NonNull
  public final TextView tvPlanDesc;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvPlanPrice;

  @NonNull
  public final TextView tvRecommended;

  private ItemPlanBinding(@NonNull CardView rootView, @NonNull MaterialButton btnBuy,
      @NonNull CardView cardPlan, @NonNull LinearLayout planBorder, @NonNull TextView tvPlanDesc,
      @NonNull TextView tvPlanName, @NonNull TextView tvPlanPrice,
      @NonNull TextView tvRecommended) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.cardPlan = cardPlan;
    this.planBorder = planBorder;
    this.tvPlanDesc = tvPlanDesc;
    this.tvPlanName = tvPlanName;
    this.tvPlanPrice = tvPlanPrice;
    this.tvRecommended = tvRecommended;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // A true attachToParent needs a non-null parent, since addView is called on it without a
    // check.
    View root = inflater.inflate(R.layout.item_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlanBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.btnBuy;
      MaterialButton btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, so the root is taken by cast
      // instead. No null check is needed, but a root that is not a CardView throws
      // ClassCastException here, before the remaining lookups run.
      CardView cardPlan = (CardView) rootView;

      id = R.id.planBorder;
      LinearLayout planBorder = ViewBindings.findChildViewById(rootView, id);
      if (planBorder == null) {
        break missingId;
      }

      id = R.id.tvPlanDesc;
      TextView tvPlanDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanDesc == null) {
        break missingId;
      }

      id = R.id.tvPlanName;
      TextView tvPlanName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanName == null) {
        break missingId;
      }

      id = R.id.tvPlanPrice;
      TextView tvPlanPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanPrice == null) {
        break missingId;
      }

      id = R.id.tvRecommended;
      TextView tvRecommended = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommended == null) {
        break missingId;
      }

      // cardPlan fills both the rootView and cardPlan parameters, the two names for one view.
      return new ItemPlanBinding(cardPlan, btnBuy, cardPlan, planBorder, tvPlanDesc,
          tvPlanName, tvPlanPrice, tvRecommended);
    }
    // If, say, btnBuy and planBorder are found but tvPlanDesc is not, id is R.id.tvPlanDesc and
    // the message ends in id/tvPlanDesc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
