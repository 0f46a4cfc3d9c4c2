/*
 * Inflates or wraps the ranking layout and resolves seven required views beneath its LinearLayout
 * root into public final fields. Both inflate overloads end in bind, which checks the ids in
 * declaration order. It builds the binding only when all seven are found, and otherwise throws
 * naming the first missing id.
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

public final class ActivityRankingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAlltime;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnMonthly;

  @NonNull
  public final TextView btnWeekly;

  @NonNull
  public final TextView btnYearly;

  /**
   * rankList is the only LinearLayout among the fields. The layout must declare rank_list on a
   * LinearLayout or a subclass, or bind throws ClassCastException at its assignment.
   */
  @NonNull
  public final LinearLayout rankList;

  @NonNull
  public final TextView tvLoading;

  /**
   * Reachable only from bind, which has already confirmed that every argument is non-null.
   */
  private ActivityRankingBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAlltime,
      @NonNull TextView btnBack, @NonNull TextView btnMonthly, @NonNull TextView btnWeekly,
      @NonNull TextView btnYearly, @NonNull LinearLayout rankList, @NonNull TextView tvLoading) {
    this.rootView = rootView;
    this.btnAlltime = btnAlltime;
    this.btnBack = btnBack;
    this.btnMonthly = btnMonthly;
    this.btnWeekly = btnWeekly;
    this.btnYearly = btnYearly;
    this.rankList = rankList;
    this.tvLoading = tvLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRankingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRankingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attach stays false so the call returns this
    // layout's own root for bind. Any attaching happens on the next line, and it requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_ranking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRankingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    // The order is btn_alltime, btn_back, btn_monthly, btn_weekly, btn_yearly, rank_list,
    // tv_loading. Only the first absent id among these is reported, even if several are missing.
    missingId: {
      id = R.id.btn_alltime;
      TextView btnAlltime = ViewBindings.findChildViewById(rootView, id);
      if (btnAlltime == null) {
        break missingId;
      }

      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_monthly;
      TextView btnMonthly = ViewBindings.findChildViewById(rootView, id);
      if (btnMonthly == null) {
        break missingId;
      }

      id = R.id.btn_weekly;
      TextView btnWeekly = ViewBindings.findChildViewById(rootView, id);
      if (btnWeekly == null) {
        break missingId;
      }

      id = R.id.btn_yearly;
      TextView btnYearly = ViewBindings.findChildViewById(rootView, id);
      if (btnYearly == null) {
        break missingId;
      }

      id = R.id.rank_list;
      // The generic result is cast to LinearLayout on assignment, so a rank_list view of another
      // class fails here with ClassCastException, not with the missing-view error.
      LinearLayout rankList = ViewBindings.findChildViewById(rootView, id);
      if (rankList == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout for this cast to succeed.
      return new ActivityRankingBinding((LinearLayout) rootView, btnAlltime, btnBack, btnMonthly,
          btnWeekly, btnYearly, rankList, tvLoading);
    }
    // id still holds the failing id. For a missing tv_loading, the message ends with
    // ":id/tv_loading".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
