package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;

/**
 * Typed handles to the phone binding layout's views. Each is found once in bind, so no field is null
 * after construction.
 */
public final class ActivityBindPhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final Button btnBind;

  @NonNull
  public final CheckBox cbAgree;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ImageView ivTogglePassword;

  private ActivityBindPhoneBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull Button btnBind, @NonNull CheckBox cbAgree, @NonNull EditText etPassword,
      @NonNull EditText etPhone, @NonNull ImageView ivTogglePassword) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBind = btnBind;
    this.cbAgree = cbAgree;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.ivTogglePassword = ivTogglePassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root rather than the parent. The parent, if
    // given, still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_bind_phone, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindPhoneBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_bind;
      Button btnBind = ViewBindings.findChildViewById(rootView, id);
      if (btnBind == null) {
        break missingId;
      }

      id = R.id.cb_agree;
      CheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbAgree == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.iv_toggle_password;
      ImageView ivTogglePassword = ViewBindings.findChildViewById(rootView, id);
      if (ivTogglePassword == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityBindPhoneBinding((LinearLayout) rootView, btnBack, btnBind, cbAgree,
          etPassword, etPhone, ivTogglePassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
