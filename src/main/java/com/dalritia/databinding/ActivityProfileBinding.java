/*
 * Inflates or wraps the profile layout and resolves nineteen required descendant views by id into
 * public final fields, so callers can use them without repeated lookups. Both inflate overloads
 * lead into bind. bind looks up each id in a fixed order. It either builds the binding through the
 * private constructor or throws, naming the first id it could not find. An instance holds no state
 * beyond the root and these view references, and it exposes the root through getRoot.
 */
package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;

public final class ActivityProfileBinding implements ViewBinding {
  /**
   * The view that was handed to bind, cast to LinearLayout. Every public field below is a view
   * found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * None of these fields can be null once construction succeeds, because bind refuses to build the
   * binding if any lookup returns null.
   */
  @NonNull
  public final TextView btnAbout;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnBusinessCooperation;

  @NonNull
  public final TextView btnChangePassword;

  @NonNull
  public final TextView btnHelp;

  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final TextView btnMyAppeal;

  @NonNull
  public final TextView btnMyReservation;

  @NonNull
  public final TextView btnOnlineService;

  @NonNull
  public final TextView btnPrivacyPolicy;

  @NonNull
  public final TextView btnUserAgreement;

  /**
   * This is the only field typed LinearLayout rather than TextView. The layout must put
   * record_list on a LinearLayout or a subclass, or the assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout recordList;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvDriveCount;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvNoRecords;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvTotalCredits;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * The constructor is private, so bind is the only way to obtain an instance, which guarantees
   * that every argument is non-null. It only stores references and performs no lookups itself.
   */
  private ActivityProfileBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAbout,
      @NonNull TextView btnBack, @NonNull TextView btnBusinessCooperation,
      @NonNull TextView btnChangePassword, @NonNull TextView btnHelp, @NonNull TextView btnLogout,
      @NonNull TextView btnMyAppeal, @NonNull TextView btnMyReservation,
      @NonNull TextView btnOnlineService, @NonNull TextView btnPrivacyPolicy,
      @NonNull TextView btnUserAgreement, @NonNull LinearLayout recordList,
      @NonNull TextView tvBalance, @NonNull TextView tvDriveCount, @NonNull TextView tvNickname,
      @NonNull TextView tvNoRecords, @NonNull TextView tvPhone, @NonNull TextView tvTotalCredits,
      @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.btnAbout = btnAbout;
    this.btnBack = btnBack;
    this.btnBusinessCooperation = btnBusinessCooperation;
    this.btnChangePassword = btnChangePassword;
    this.btnHelp = btnHelp;
    this.btnLogout = btnLogout;
    this.btnMyAppeal = btnMyAppeal;
    this.btnMyReservation = btnMyReservation;
    this.btnOnlineService = btnOnlineService;
    this.btnPrivacyPolicy = btnPrivacyPolicy;
    this.btnUserAgreement = btnUserAgreement;
    this.recordList = recordList;
    this.tvBalance = tvBalance;
    this.tvDriveCount = tvDriveCount;
    this.tvNickname = tvNickname;
    this.tvNoRecords = tvNoRecords;
    this.tvPhone = tvPhone;
    this.tvTotalCredits = tvTotalCredits;
    this.tvTotalTime = tvTotalTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root instance on every call; nothing is re-inflated or copied.
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater cannot resolve the root's layout_ attributes against any
    // container, so the root gets no parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params suited to
    // parent while still returning the layout's own root. With true it would return parent
    // instead, and bind would search under the wrong view.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // When attachToParent is true, the caller must supply a non-null parent, since addView is
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a failed lookup throws after the root has already been added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    // Lookups follow field declaration order, from btn_about to tv_total_time. For example, if
    // both btn_help and tv_phone were absent, the error would name btn_help, because the block is
    // left at the first null.
    missingId: {
      id = R.id.btn_about;
      // findChildViewById returns null when no view under rootView carries the id. Its generic
      // result is cast to the declared type on assignment, so a view of the wrong class throws
      // ClassCastException here rather than yielding null.
      TextView btnAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_business_cooperation;
      TextView btnBusinessCooperation = ViewBindings.findChildViewById(rootView, id);
      if (btnBusinessCooperation == null) {
        break missingId;
      }

      id = R.id.btn_change_password;
      TextView btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      id = R.id.btn_help;
      TextView btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btn_my_appeal;
      TextView btnMyAppeal = ViewBindings.findChildViewById(rootView, id);
      if (btnMyAppeal == null) {
        break missingId;
      }

      id = R.id.btn_my_reservation;
      TextView btnMyReservation = ViewBindings.findChildViewById(rootView, id);
      if (btnMyReservation == null) {
        break missingId;
      }

      id = R.id.btn_online_service;
      TextView btnOnlineService = ViewBindings.findChildViewById(rootView, id);
      if (btnOnlineService == null) {
        break missingId;
      }

      id = R.id.btn_privacy_policy;
      TextView btnPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.btn_user_agreement;
      TextView btnUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (btnUserAgreement == null) {
        break missingId;
      }

      id = R.id.record_list;
      LinearLayout recordList = ViewBindings.findChildViewById(rootView, id);
      if (recordList == null) {
        break missingId;
      }

      id = R.id.tv_balance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tv_drive_count;
      TextView tvDriveCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDriveCount == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_no_records;
      TextView tvNoRecords = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRecords == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tv_total_credits;
      TextView tvTotalCredits = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCredits == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeed. The cast requires the layout's root to be
      // a LinearLayout, otherwise ClassCastException is thrown instead of the missing-view error.
      return new ActivityProfileBinding((LinearLayout) rootView, btnAbout, btnBack,
          btnBusinessCooperation, btnChangePassword, btnHelp, btnLogout, btnMyAppeal,
          btnMyReservation, btnOnlineService, btnPrivacyPolicy, btnUserAgreement, recordList,
          tvBalance, tvDriveCount, tvNickname, tvNoRecords, tvPhone, tvTotalCredits, tvTotalTime);
    }
    // At this point id holds the id that failed. getResourceName turns it into "package:id/entry"
    // form, so a missing tv_phone ends the message with ":id/tv_phone".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null lets bind keep its @NonNull result contract. Callers get
    // an exception that names the absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
