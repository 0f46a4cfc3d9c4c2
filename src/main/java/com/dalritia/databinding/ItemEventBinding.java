/*
 * Holds typed references to the item_event layout's views: a LinearLayout root with six TextViews.
 * Callers get an instance either from an inflate overload, which inflates the layout and then
 * binds its root, or by calling bind on an existing root. bind looks up the six ids in the order
 * of the fields and builds the holder only when all are found. A missing view ends binding with a
 * NullPointerException whose message holds the first missing id's resource name.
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

public final class ItemEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a TextView although the name says btn. Any TextView subclass, Button included, passes
   * the assignment in bind; other view types throw a ClassCastException there.
   */
  @NonNull
  public final TextView btnViewDetail;

  @NonNull
  public final TextView tvEventName;

  @NonNull
  public final TextView tvEventParticipants;

  /**
   * Each of the five tv fields matches a snake-case id in bind; for example, tvEventPrize is found
   * under tv_event_prize.
   */
  @NonNull
  public final TextView tvEventPrize;

  @NonNull
  public final TextView tvEventStatus;

  @NonNull
  public final TextView tvEventType;

  private ItemEventBinding(@NonNull LinearLayout rootView, @NonNull TextView btnViewDetail,
      @NonNull TextView tvEventName, @NonNull TextView tvEventParticipants,
      @NonNull TextView tvEventPrize, @NonNull TextView tvEventStatus,
      @NonNull TextView tvEventType) {
    this.rootView = rootView;
    this.btnViewDetail = btnViewDetail;
    this.tvEventName = tvEventName;
    this.tvEventParticipants = tvEventParticipants;
    this.tvEventPrize = tvEventPrize;
    this.tvEventStatus = tvEventStatus;
    this.tvEventType = tvEventType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the root is attached by hand below when
    // requested. With attachToParent true, a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Each null result jumps straight to the throw after this block with id unchanged. For
    // example, if tv_event_status and tv_event_type are both absent, the message names only
    // tv_event_status, which is checked first.
    missingId: {
      id = R.id.btn_view_detail;
      TextView btnViewDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnViewDetail == null) {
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

      id = R.id.tv_event_type;
      TextView tvEventType = ViewBindings.findChildViewById(rootView, id);
      if (tvEventType == null) {
        break missingId;
      }

      // Runs only when all six views were found. The root is then cast to LinearLayout, and any
      // other root type throws a ClassCastException.
      return new ItemEventBinding((LinearLayout) rootView, btnViewDetail, tvEventName,
          tvEventParticipants, tvEventPrize, tvEventStatus, tvEventType);
    }
    // Only the failure path gets here. It converts the numeric id to its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
