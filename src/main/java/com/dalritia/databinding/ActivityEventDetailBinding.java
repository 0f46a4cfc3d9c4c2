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

/**
 * Typed handles to the event detail layout's views. Each is found once in bind, so no field is null
 * after construction.
 */
public final class ActivityEventDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final LinearLayout participantList;

  @NonNull
  public final TextView tvEventDesc;

  @NonNull
  public final TextView tvEventName;

  @NonNull
  public final TextView tvEventParticipants;

  @NonNull
  public final TextView tvEventPrize;

  @NonNull
  public final TextView tvEventStatus;

  @NonNull
  public final TextView tvEventTime;

  @NonNull
  public final TextView tvEventType;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvTitle;

  private ActivityEventDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull LinearLayout participantList, @NonNull TextView tvEventDesc,
      @NonNull TextView tvEventName, @NonNull TextView tvEventParticipants,
      @NonNull TextView tvEventPrize, @NonNull TextView tvEventStatus,
      @NonNull TextView tvEventTime, @NonNull TextView tvEventType, @NonNull TextView tvLoading,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.participantList = participantList;
    this.tvEventDesc = tvEventDesc;
    this.tvEventName = tvEventName;
    this.tvEventParticipants = tvEventParticipants;
    this.tvEventPrize = tvEventPrize;
    this.tvEventStatus = tvEventStatus;
    this.tvEventTime = tvEventTime;
    this.tvEventType = tvEventType;
    this.tvLoading = tvLoading;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root rather than the parent. The parent, if
    // given, still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_event_detail, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.participant_list;
      LinearLayout participantList = ViewBindings.findChildViewById(rootView, id);
      if (participantList == null) {
        break missingId;
      }

      id = R.id.tv_event_desc;
      TextView tvEventDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEventDesc == null) {
        break missingId;
      }

      id = R.id.tv_event_name;
      TextView tvEventName = ViewBindings.findChildViewById(rootView, id);
      if (tvEventName == null) {
        break missingId;
      }

      id = R.id.tv_event_participants;
      TextView tvEventParticipants = ViewBindings.findChildViewById(rootView, id);
      if (tvEventParticipants == null) {
        break missingId;
      }

      id = R.id.tv_event_prize;
      TextView tvEventPrize = ViewBindings.findChildViewById(rootView, id);
      if (tvEventPrize == null) {
        break missingId;
      }

      id = R.id.tv_event_status;
      TextView tvEventStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEventStatus == null) {
        break missingId;
      }

      id = R.id.tv_event_time;
      TextView tvEventTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEventTime == null) {
        break missingId;
      }

      id = R.id.tv_event_type;
      TextView tvEventType = ViewBindings.findChildViewById(rootView, id);
      if (tvEventType == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityEventDetailBinding((LinearLayout) rootView, btnBack, participantList,
          tvEventDesc, tvEventName, tvEventParticipants, tvEventPrize, tvEventStatus, tvEventTime,
          tvEventType, tvLoading, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
