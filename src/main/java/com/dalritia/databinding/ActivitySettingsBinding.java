/*
 * Gives typed access to the activity_settings layout: ten LinearLayouts plus an ImageView and two
 * TextViews. inflate creates the tree and delegates to bind. bind looks up thirteen ids beneath
 * the root in the order listed and builds the binding only when all are present. The object stores
 * references alone; it adds no state beyond what the views themselves carry.
 */
package com.dalritia.databinding;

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

import com.dalritia.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * The layout root; bind requires it to be a LinearLayout and stores it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout itemAbout;

  @NonNull
  public final LinearLayout itemChangePassword;

  @NonNull
  public final LinearLayout itemChangePhone;

  @NonNull
  public final LinearLayout itemClearCache;

  @NonNull
  public final LinearLayout itemDeleteAccount;

  @NonNull
  public final LinearLayout itemFeedback;

  @NonNull
  public final LinearLayout itemLogout;

  @NonNull
  public final LinearLayout itemPrivacy;

  @NonNull
  public final LinearLayout itemUserAgreement;

  @NonNull
  public final LinearLayout itemVersion;

  @NonNull
  public final TextView tvCacheSize;

  @NonNull
  public final TextView tvVersion;

  /**
   * Fourteen references in, one per field; no checks are needed here because bind has already
   * rejected any null lookup.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout itemAbout, @NonNull LinearLayout itemChangePassword,
      @NonNull LinearLayout itemChangePhone, @NonNull LinearLayout itemClearCache,
      @NonNull LinearLayout itemDeleteAccount, @NonNull LinearLayout itemFeedback,
      @NonNull LinearLayout itemLogout, @NonNull LinearLayout itemPrivacy,
      @NonNull LinearLayout itemUserAgreement, @NonNull LinearLayout itemVersion,
      @NonNull TextView tvCacheSize, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.itemAbout = itemAbout;
    this.itemChangePassword = itemChangePassword;
    this.itemChangePhone = itemChangePhone;
    this.itemClearCache = itemClearCache;
    this.itemDeleteAccount = itemDeleteAccount;
    this.itemFeedback = itemFeedback;
    this.itemLogout = itemLogout;
    this.itemPrivacy = itemPrivacy;
    this.itemUserAgreement = itemUserAgreement;
    this.itemVersion = itemVersion;
    this.tvCacheSize = tvCacheSize;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root stored at construction; the binding attaches it to a parent only when
    // inflate is called with attachToParent true.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached on purpose, so the returned view is the layout root even when a parent is
    // given. The optional addView follows, and it requires parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Lookups run in this order, and only the first missing id is reported. If itemPrivacy and
      // tvVersion were both absent, the break at itemPrivacy ends the search, and tvVersion is
      // never checked.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.itemAbout;
      LinearLayout itemAbout = ViewBindings.findChildViewById(rootView, id);
      if (itemAbout == null) {
        break missingId;
      }

      id = R.id.itemChangePassword;
      LinearLayout itemChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (itemChangePassword == null) {
        break missingId;
      }

      id = R.id.itemChangePhone;
      LinearLayout itemChangePhone = ViewBindings.findChildViewById(rootView, id);
      if (itemChangePhone == null) {
        break missingId;
      }

      id = R.id.itemClearCache;
      LinearLayout itemClearCache = ViewBindings.findChildViewById(rootView, id);
      if (itemClearCache == null) {
        break missingId;
      }

      id = R.id.itemDeleteAccount;
      LinearLayout itemDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (itemDeleteAccount == null) {
        break missingId;
      }

      id = R.id.itemFeedback;
      LinearLayout itemFeedback = ViewBindings.findChildViewById(rootView, id);
      if (itemFeedback == null) {
        break missingId;
      }

      id = R.id.itemLogout;
      LinearLayout itemLogout = ViewBindings.findChildViewById(rootView, id);
      if (itemLogout == null) {
        break missingId;
      }

      id = R.id.itemPrivacy;
      LinearLayout itemPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (itemPrivacy == null) {
        break missingId;
      }

      id = R.id.itemUserAgreement;
      LinearLayout itemUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (itemUserAgreement == null) {
        break missingId;
      }

      id = R.id.itemVersion;
      LinearLayout itemVersion = ViewBindings.findChildViewById(rootView, id);
      if (itemVersion == null) {
        break missingId;
      }

      id = R.id.tvCacheSize;
      TextView tvCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCacheSize == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the root cast throws ClassCastException
      // if the layout root is not a LinearLayout.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnBack, itemAbout,
          itemChangePassword, itemChangePhone, itemClearCache, itemDeleteAccount, itemFeedback,
          itemLogout, itemPrivacy, itemUserAgreement, itemVersion, tvCacheSize, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException whose message carries the resource name of
    // the first missing id, for example itemLogout's name if that view were absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
