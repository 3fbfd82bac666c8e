/*
 * Binds one template card, R.layout.item_template, whose CardView root holds the template's name
 * and trigger text, an editable content field, an on/off switch and a save button. inflate builds
 * the card, and bind finds those five views beneath the root and stores them in final fields for
 * the code that shows and edits a template. bind either returns a fully populated instance or
 * throws, so the fields need no null checks.
 */
package com.renvovel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.renvovel.app.R;

public final class ItemTemplateBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final Switch switchStatus;

  @NonNull
  public final TextView tvTemplateName;

  @NonNull
  public final TextView tvTriggerEvent;

  private ItemTemplateBinding(@NonNull CardView rootView, @NonNull MaterialButton btnSave,
      @NonNull EditText etContent, @NonNull Switch switchStatus, @NonNull TextView tvTemplateName,
      @NonNull TextView tvTriggerEvent) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.etContent = etContent;
    this.switchStatus = switchStatus;
    this.tvTemplateName = tvTemplateName;
    this.tvTriggerEvent = tvTriggerEvent;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView means bind receives the layout
    // root itself. Had inflate attached the view itself, it would have returned the parent
    // instead.
    View root = inflater.inflate(R.layout.item_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplateBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etContent;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.switchStatus;
      // This is the platform android.widget.Switch, so the lookup fails only if the view with this
      // id is neither that class nor a subclass of it.
      Switch switchStatus = ViewBindings.findChildViewById(rootView, id);
      if (switchStatus == null) {
        break missingId;
      }

      id = R.id.tvTemplateName;
      TextView tvTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateName == null) {
        break missingId;
      }

      id = R.id.tvTriggerEvent;
      TextView tvTriggerEvent = ViewBindings.findChildViewById(rootView, id);
      if (tvTriggerEvent == null) {
        break missingId;
      }

      return new ItemTemplateBinding((CardView) rootView, btnSave, etContent, switchStatus,
          tvTemplateName, tvTriggerEvent);
    }
    // Only one missing view is ever reported, because the block is left at the first null and
    // later ids are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
