/*
 * Gives typed access to the activity_spectator layout, whose fourteen bound views are all
 * TextViews, including the back and join-queue controls. inflate produces the tree and passes it
 * to bind, which resolves each id under the root in a fixed sequence. One missing id aborts the
 * whole binding with an exception instead of a partly filled object. Once built, the binding holds
 * the references and nothing else.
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

public final class ActivitySpectatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView, so the view with id btn_back in this layout must be a TextView or subclass,
   * or bind throws ClassCastException.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnJoinQueue;

  @NonNull
  public final TextView tvBattery;

  @NonNull
  public final TextView tvBrake;

  @NonNull
  public final TextView tvCarName;

  @NonNull
  public final TextView tvCarStatus;

  @NonNull
  public final TextView tvDriver;

  @NonNull
  public final TextView tvSignal;

  @NonNull
  public final TextView tvSpeedMode;

  @NonNull
  public final TextView tvSteering;

  @NonNull
  public final TextView tvThrottle;

  @NonNull
  public final TextView tvVideoPlaceholder;

  @NonNull
  public final TextView tvViewerCount;

  @NonNull
  public final TextView tvVoltage;

  /**
   * Private; bind is the only caller, which guarantees all fifteen arguments are non-null views
   * from the same tree.
   */
  private ActivitySpectatorBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView btnJoinQueue, @NonNull TextView tvBattery, @NonNull TextView tvBrake,
      @NonNull TextView tvCarName, @NonNull TextView tvCarStatus, @NonNull TextView tvDriver,
      @NonNull TextView tvSignal, @NonNull TextView tvSpeedMode, @NonNull TextView tvSteering,
      @NonNull TextView tvThrottle, @NonNull TextView tvVideoPlaceholder,
      @NonNull TextView tvViewerCount, @NonNull TextView tvVoltage) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnJoinQueue = btnJoinQueue;
    this.tvBattery = tvBattery;
    this.tvBrake = tvBrake;
    this.tvCarName = tvCarName;
    this.tvCarStatus = tvCarStatus;
    this.tvDriver = tvDriver;
    this.tvSignal = tvSignal;
    this.tvSpeedMode = tvSpeedMode;
    this.tvSteering = tvSteering;
    this.tvThrottle = tvThrottle;
    this.tvVideoPlaceholder = tvVideoPlaceholder;
    this.tvViewerCount = tvViewerCount;
    this.tvVoltage = tvVoltage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout handed to bind, typed more narrowly than ViewBinding's View.
    return rootView;
  }

  @NonNull
  public static ActivitySpectatorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpectatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here, so the call returns the inflated root itself; that root, not
    // parent, is what bind must receive. Attaching is done afterwards by addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_spectator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpectatorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Because id is overwritten just before each lookup, a break leaves behind exactly the id
      // that failed. For example, if tv_steering is missing, the nine ids before it were found,
      // and the message names tv_steering.
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_join_queue;
      TextView btnJoinQueue = ViewBindings.findChildViewById(rootView, id);
      if (btnJoinQueue == null) {
        break missingId;
      }

      id = R.id.tv_battery;
      TextView tvBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvBattery == null) {
        break missingId;
      }

      id = R.id.tv_brake;
      TextView tvBrake = ViewBindings.findChildViewById(rootView, id);
      if (tvBrake == null) {
        break missingId;
      }

      id = R.id.tv_car_name;
      TextView tvCarName = ViewBindings.findChildViewById(rootView, id);
      if (tvCarName == null) {
        break missingId;
      }

      id = R.id.tv_car_status;
      TextView tvCarStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCarStatus == null) {
        break missingId;
      }

      id = R.id.tv_driver;
      TextView tvDriver = ViewBindings.findChildViewById(rootView, id);
      if (tvDriver == null) {
        break missingId;
      }

      id = R.id.tv_signal;
      TextView tvSignal = ViewBindings.findChildViewById(rootView, id);
      if (tvSignal == null) {
        break missingId;
      }

      id = R.id.tv_speed_mode;
      TextView tvSpeedMode = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedMode == null) {
        break missingId;
      }

      id = R.id.tv_steering;
      TextView tvSteering = ViewBindings.findChildViewById(rootView, id);
      if (tvSteering == null) {
        break missingId;
      }

      id = R.id.tv_throttle;
      TextView tvThrottle = ViewBindings.findChildViewById(rootView, id);
      if (tvThrottle == null) {
        break missingId;
      }

      id = R.id.tv_video_placeholder;
      TextView tvVideoPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoPlaceholder == null) {
        break missingId;
      }

      id = R.id.tv_viewer_count;
      TextView tvViewerCount = ViewBindings.findChildViewById(rootView, id);
      if (tvViewerCount == null) {
        break missingId;
      }

      id = R.id.tv_voltage;
      TextView tvVoltage = ViewBindings.findChildViewById(rootView, id);
      if (tvVoltage == null) {
        break missingId;
      }

      // All fourteen lookups succeeded; the root is cast to LinearLayout, which fails with
      // ClassCastException for any other root type.
      return new ActivitySpectatorBinding((LinearLayout) rootView, btnBack, btnJoinQueue, tvBattery,
          tvBrake, tvCarName, tvCarStatus, tvDriver, tvSignal, tvSpeedMode, tvSteering, tvThrottle,
          tvVideoPlaceholder, tvViewerCount, tvVoltage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Execution gets here only via a break; the message joins the fixed prefix with the resource
    // name of the failing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
