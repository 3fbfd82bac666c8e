/*
 * Binds the add-template dialog layout. inflate builds it from R.layout.dialog_add_template, and
 * bind fetches the two text fields and the spinner into final fields beside the LinearLayout root.
 * Code holding the binding reads the entered text and the spinner choice through those fields and
 * shows getRoot(). Either all three views are found and stored or bind throws, so no instance ever
 * holds a null view.
 */
package com.renvovel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvovel.app.R;

public final class DialogAddTemplateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etDialogContent;

  @NonNull
  public final EditText etDialogName;

  @NonNull
  public final Spinner spinnerDialogTrigger;

  private DialogAddTemplateBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etDialogContent, @NonNull EditText etDialogName,
      @NonNull Spinner spinnerDialogTrigger) {
    this.rootView = rootView;
    this.etDialogContent = etDialogContent;
    this.etDialogName = etDialogName;
    this.spinnerDialogTrigger = spinnerDialogTrigger;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_add_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddTemplateBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.etDialogContent;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when none matches. A view of the wrong type instead fails the assignment with
      // ClassCastException.
      EditText etDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (etDialogContent == null) {
        break missingId;
      }

      id = R.id.etDialogName;
      EditText etDialogName = ViewBindings.findChildViewById(rootView, id);
      if (etDialogName == null) {
        break missingId;
      }

      id = R.id.spinnerDialogTrigger;
      Spinner spinnerDialogTrigger = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDialogTrigger == null) {
        break missingId;
      }

      return new DialogAddTemplateBinding((LinearLayout) rootView, etDialogContent, etDialogName,
          spinnerDialogTrigger);
    }
    // getResourceName gives the full package:id/name form. For example, etDialogName missing after
    // etDialogContent was found yields a message ending in id/etDialogName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
