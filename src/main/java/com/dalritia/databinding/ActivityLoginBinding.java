/*
 * Holds typed references to the views of the login layout, so callers can use them without
 * repeated id lookups. Callers get an instance from inflate, which builds R.layout.activity_login
 * and hands the tree to bind, or they call bind directly on a tree inflated elsewhere. bind
 * resolves every field before constructing, so a returned binding never has a null field. If any
 * view is absent, bind throws instead of returning a partial binding. The layout root must be a
 * LinearLayout, because bind casts it.
 */
package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Every public field is final and set once in the constructor, so the references stay fixed for
 * the life of the binding and all point into the tree returned by getRoot.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSubmit;

  @NonNull
  public final TextView btnWechatLogin;

  @NonNull
  public final CheckBox cbAgree;

  @NonNull
  public final EditText etNickname;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ImageView ivTogglePassword;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvSwitchMode;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, after it has found every argument.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSubmit,
      @NonNull TextView btnWechatLogin, @NonNull CheckBox cbAgree, @NonNull EditText etNickname,
      @NonNull EditText etPassword, @NonNull EditText etPhone,
      @NonNull ImageView ivTogglePassword, @NonNull TextView tvAgreement,
      @NonNull TextView tvSwitchMode, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.btnWechatLogin = btnWechatLogin;
    this.cbAgree = cbAgree;
    this.etNickname = etNickname;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.ivTogglePassword = ivTogglePassword;
    this.tvAgreement = tvAgreement;
    this.tvSwitchMode = tvSwitchMode;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root object that bind was given, which is the tree all the fields were
    // found in.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, so the call returns the layout root
    // rather than the parent. The parent is still passed so the root's layout params come from it,
    // and the addView below does the actual attaching.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one falls through to the exception.
    int id;
    // The labelled block exits at the first null lookup, and id still holds the id just tried. For
    // example, with btn_submit found but btn_wechat_login missing, id is R.id.btn_wechat_login at
    // the break, and later views are never searched.
    missingId: {
      id = R.id.btn_submit;
      TextView btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.btn_wechat_login;
      TextView btnWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnWechatLogin == null) {
        break missingId;
      }

      id = R.id.cb_agree;
      CheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbAgree == null) {
        break missingId;
      }

      id = R.id.et_nickname;
      EditText etNickname = ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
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

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_switch_mode;
      TextView tvSwitchMode = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchMode == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new ActivityLoginBinding((LinearLayout) rootView, btnSubmit, btnWechatLogin, cbAgree,
          etNickname, etPassword, etPhone, ivTogglePassword, tvAgreement, tvSwitchMode, tvTitle);
    }
    // Turns the numeric id into its resource name, so the exception message names the view that
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
