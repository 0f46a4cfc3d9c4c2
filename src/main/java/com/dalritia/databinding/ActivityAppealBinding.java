/*
 * Wraps the view tree of the activity_appeal layout in typed fields: a back image, a submit
 * button, a description text box, a progress bar, a radio group with four radio buttons and a
 * record spinner. Either inflate overload builds the tree and passes it to bind, which resolves
 * all ten views by ID in a fixed order. The first view not found stops bind with a
 * NullPointerException naming it, so a binding with a null field is never returned.
 */
package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;

public final class ActivityAppealBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot; every other field is public final and set once by the
   * constructor.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText editDescription;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioButton radioBilling;

  @NonNull
  public final RadioButton radioDevice;

  @NonNull
  public final RadioGroup radioGroupAppealType;

  @NonNull
  public final RadioButton radioOther;

  @NonNull
  public final RadioButton radioService;

  @NonNull
  public final Spinner spinnerRecord;

  /**
   * Private, so instances come only from bind, which passes a view it has already found for each
   * argument.
   */
  private ActivityAppealBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull Button btnSubmit, @NonNull EditText editDescription,
      @NonNull ProgressBar progressBar, @NonNull RadioButton radioBilling,
      @NonNull RadioButton radioDevice, @NonNull RadioGroup radioGroupAppealType,
      @NonNull RadioButton radioOther, @NonNull RadioButton radioService,
      @NonNull Spinner spinnerRecord) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.editDescription = editDescription;
    this.progressBar = progressBar;
    this.radioBilling = radioBilling;
    this.radioDevice = radioDevice;
    this.radioGroupAppealType = radioGroupAppealType;
    this.radioOther = radioOther;
    this.radioService = radioService;
    this.spinnerRecord = spinnerRecord;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppealBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as a null parent with no attaching: the root is returned detached and without layout
    // params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is added to it by hand below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_appeal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppealBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    // The lookups run in the order the fields are declared, so that order decides which missing
    // view gets reported when several are absent.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.editDescription;
      EditText editDescription = ViewBindings.findChildViewById(rootView, id);
      if (editDescription == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.radioBilling;
      RadioButton radioBilling = ViewBindings.findChildViewById(rootView, id);
      if (radioBilling == null) {
        break missingId;
      }

      id = R.id.radioDevice;
      RadioButton radioDevice = ViewBindings.findChildViewById(rootView, id);
      if (radioDevice == null) {
        break missingId;
      }

      // The group is found by its own ID like the buttons; bind does not check which radio buttons
      // sit inside it.
      id = R.id.radioGroupAppealType;
      RadioGroup radioGroupAppealType = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupAppealType == null) {
        break missingId;
      }

      id = R.id.radioOther;
      RadioButton radioOther = ViewBindings.findChildViewById(rootView, id);
      if (radioOther == null) {
        break missingId;
      }

      id = R.id.radioService;
      RadioButton radioService = ViewBindings.findChildViewById(rootView, id);
      if (radioService == null) {
        break missingId;
      }

      id = R.id.spinnerRecord;
      Spinner spinnerRecord = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRecord == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root must itself be a LinearLayout or this
      // cast throws ClassCastException.
      return new ActivityAppealBinding((LinearLayout) rootView, btnBack, btnSubmit, editDescription,
          progressBar, radioBilling, radioDevice, radioGroupAppealType, radioOther, radioService,
          spinnerRecord);
    }
    // id still holds the ID that failed, e.g. if only spinnerRecord is absent, the nine earlier
    // lookups pass and the message names spinnerRecord's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
