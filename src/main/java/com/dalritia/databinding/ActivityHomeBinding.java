package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dalritia.R;

/**
 * Typed handles to the home layout's views. Each is found once in bind, so no field is null
 * after construction.
 */
public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bannerIndicators;

  @NonNull
  public final ViewPager2 bannerViewpager;

  @NonNull
  public final TextView btnCheckin;

  @NonNull
  public final TextView btnGuide;

  @NonNull
  public final TextView btnRecharge;

  @NonNull
  public final TextView btnRental;

  @NonNull
  public final TextView btnSpectate;

  @NonNull
  public final TextView btnWelfare;

  @NonNull
  public final LinearLayout carListContainer;

  @NonNull
  public final TextView navEvents;

  @NonNull
  public final TextView navHome;

  @NonNull
  public final TextView navProfile;

  @NonNull
  public final TextView navRanking;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvNickname;

  private ActivityHomeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bannerIndicators, @NonNull ViewPager2 bannerViewpager,
      @NonNull TextView btnCheckin, @NonNull TextView btnGuide, @NonNull TextView btnRecharge,
      @NonNull TextView btnRental, @NonNull TextView btnSpectate, @NonNull TextView btnWelfare,
      @NonNull LinearLayout carListContainer, @NonNull TextView navEvents,
      @NonNull TextView navHome, @NonNull TextView navProfile, @NonNull TextView navRanking,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvBalance,
      @NonNull TextView tvLoading, @NonNull TextView tvNickname) {
    this.rootView = rootView;
    this.bannerIndicators = bannerIndicators;
    this.bannerViewpager = bannerViewpager;
    this.btnCheckin = btnCheckin;
    this.btnGuide = btnGuide;
    this.btnRecharge = btnRecharge;
    this.btnRental = btnRental;
    this.btnSpectate = btnSpectate;
    this.btnWelfare = btnWelfare;
    this.carListContainer = carListContainer;
    this.navEvents = navEvents;
    this.navHome = navHome;
    this.navProfile = navProfile;
    this.navRanking = navRanking;
    this.swipeRefresh = swipeRefresh;
    this.tvBalance = tvBalance;
    this.tvLoading = tvLoading;
    this.tvNickname = tvNickname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root rather than the parent. The parent, if
    // given, still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    missingId: {
      id = R.id.banner_indicators;
      LinearLayout bannerIndicators = ViewBindings.findChildViewById(rootView, id);
      if (bannerIndicators == null) {
        break missingId;
      }

      id = R.id.banner_viewpager;
      ViewPager2 bannerViewpager = ViewBindings.findChildViewById(rootView, id);
      if (bannerViewpager == null) {
        break missingId;
      }

      id = R.id.btn_checkin;
      TextView btnCheckin = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckin == null) {
        break missingId;
      }

      id = R.id.btn_guide;
      TextView btnGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnGuide == null) {
        break missingId;
      }

      id = R.id.btn_recharge;
      TextView btnRecharge = ViewBindings.findChildViewById(rootView, id);
      if (btnRecharge == null) {
        break missingId;
      }

      id = R.id.btn_rental;
      TextView btnRental = ViewBindings.findChildViewById(rootView, id);
      if (btnRental == null) {
        break missingId;
      }

      id = R.id.btn_spectate;
      TextView btnSpectate = ViewBindings.findChildViewById(rootView, id);
      if (btnSpectate == null) {
        break missingId;
      }

      id = R.id.btn_welfare;
      TextView btnWelfare = ViewBindings.findChildViewById(rootView, id);
      if (btnWelfare == null) {
        break missingId;
      }

      id = R.id.car_list_container;
      LinearLayout carListContainer = ViewBindings.findChildViewById(rootView, id);
      if (carListContainer == null) {
        break missingId;
      }

      id = R.id.nav_events;
      TextView navEvents = ViewBindings.findChildViewById(rootView, id);
      if (navEvents == null) {
        break missingId;
      }

      id = R.id.nav_home;
      TextView navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.nav_profile;
      TextView navProfile = ViewBindings.findChildViewById(rootView, id);
      if (navProfile == null) {
        break missingId;
      }

      id = R.id.nav_ranking;
      TextView navRanking = ViewBindings.findChildViewById(rootView, id);
      if (navRanking == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tv_balance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityHomeBinding((LinearLayout) rootView, bannerIndicators, bannerViewpager,
          btnCheckin, btnGuide, btnRecharge, btnRental, btnSpectate, btnWelfare, carListContainer,
          navEvents, navHome, navProfile, navRanking, swipeRefresh, tvBalance, tvLoading,
          tvNickname);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
