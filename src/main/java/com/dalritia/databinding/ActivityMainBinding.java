/*
 * Holds typed references to the views of the main layout, including the custom ThrottleBar and
 * SteeringWheelView widgets. inflate builds R.layout.activity_main and passes the tree to bind,
 * and bind can also wrap a tree inflated elsewhere. Fields marked @NonNull are checked, and a
 * missing one makes bind throw an exception naming that view. Fields marked @Nullable are stored
 * as found and are null when the inflated layout lacks them, so callers must test them before use.
 * mainContainer and getRoot both return the same ConstraintLayout root.
 */
package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;
import com.dalritia.SteeringWheelView;
import com.dalritia.ThrottleBar;

/**
 * All fields are final and assigned once in the private constructor, so each binding keeps exactly
 * the references bind found for it.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView batteryIcon;

  @NonNull
  public final LinearLayout batteryInfo;

  @NonNull
  public final TextView batteryText;

  @NonNull
  public final TextView batteryVoltage;

  @NonNull
  public final LinearLayout bottomInfo;

  /**
   * Required. Assigning it in bind throws ClassCastException if the view with this id is not a
   * ThrottleBar, and the same holds for gasBar.
   */
  @NonNull
  public final ThrottleBar brakeBar;

  /**
   * Optional. bind stores it without a null check, so it is null whenever the inflated layout has
   * no btn_back_home view.
   */
  @Nullable
  public final TextView btnBackHome;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final Button btnDisconnect;

  /**
   * btnHelp and btnHelpClose, like helpOverlay and helpPanel, are looked up without a null check
   * and may each be null independently.
   */
  @Nullable
  public final ImageButton btnHelp;

  @Nullable
  public final TextView btnHelpClose;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final Button btnSettingsClose;

  @NonNull
  public final Button btnSpeedHigh;

  @NonNull
  public final Button btnSpeedLow;

  @NonNull
  public final Button btnSpeedMid;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View carDot;

  @NonNull
  public final TextView carStatusText;

  @NonNull
  public final TextView cmdFlash;

  @NonNull
  public final LinearLayout connectHint;

  @NonNull
  public final TextView connectHintText;

  @NonNull
  public final LinearLayout controlZone;

  @NonNull
  public final TextView directionArrow;

  /**
   * driveEndPopup, driveEndReason and driveEndStats are all unchecked lookups. Finding the popup
   * does not make the two text fields non-null as far as bind is concerned.
   */
  @Nullable
  public final LinearLayout driveEndPopup;

  @Nullable
  public final TextView driveEndReason;

  @Nullable
  public final TextView driveEndStats;

  /**
   * Optional, unlike etPort and etServerIp, which bind requires. Any code reading this field must
   * handle null.
   */
  @Nullable
  public final EditText etApiUrl;

  @NonNull
  public final EditText etPort;

  @NonNull
  public final EditText etServerIp;

  @NonNull
  public final ThrottleBar gasBar;

  @Nullable
  public final View helpOverlay;

  @Nullable
  public final ScrollView helpPanel;

  @NonNull
  public final TextView latencyText;

  /**
   * Not found by id: bind assigns the root itself here, so this is the same object that rootView
   * holds and getRoot returns.
   */
  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final TextView serverDot;

  /**
   * Required, while the similar helpOverlay is optional. A layout without settings_overlay makes
   * bind throw.
   */
  @NonNull
  public final View settingsOverlay;

  @NonNull
  public final ScrollView settingsPanel;

  @NonNull
  public final TextView statusDisplay;

  /**
   * Required. Assigning it in bind throws ClassCastException if the view with this id is not a
   * SteeringWheelView.
   */
  @NonNull
  public final SteeringWheelView steeringWheel;

  @NonNull
  public final LinearLayout topBar;

  @Nullable
  public final TextView tvCountdown;

  @Nullable
  public final TextView warningHint;

  @Nullable
  public final TextView warningMessage;

  /**
   * The four warning views are each optional and unchecked. Code using one of them cannot assume
   * the others exist.
   */
  @Nullable
  public final LinearLayout warningPopup;

  @Nullable
  public final TextView warningTitle;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull TextView batteryIcon,
      @NonNull LinearLayout batteryInfo, @NonNull TextView batteryText,
      @NonNull TextView batteryVoltage, @NonNull LinearLayout bottomInfo,
      @NonNull ThrottleBar brakeBar, @Nullable TextView btnBackHome, @NonNull Button btnConnect,
      @NonNull Button btnDisconnect, @Nullable ImageButton btnHelp, @Nullable TextView btnHelpClose,
      @NonNull ImageButton btnSettings, @NonNull Button btnSettingsClose,
      @NonNull Button btnSpeedHigh, @NonNull Button btnSpeedLow, @NonNull Button btnSpeedMid,
      @NonNull View carDot, @NonNull TextView carStatusText, @NonNull TextView cmdFlash,
      @NonNull LinearLayout connectHint, @NonNull TextView connectHintText,
      @NonNull LinearLayout controlZone, @NonNull TextView directionArrow,
      @Nullable LinearLayout driveEndPopup, @Nullable TextView driveEndReason,
      @Nullable TextView driveEndStats, @Nullable EditText etApiUrl, @NonNull EditText etPort,
      @NonNull EditText etServerIp, @NonNull ThrottleBar gasBar, @Nullable View helpOverlay,
      @Nullable ScrollView helpPanel, @NonNull TextView latencyText,
      @NonNull ConstraintLayout mainContainer, @NonNull TextView serverDot,
      @NonNull View settingsOverlay, @NonNull ScrollView settingsPanel,
      @NonNull TextView statusDisplay, @NonNull SteeringWheelView steeringWheel,
      @NonNull LinearLayout topBar, @Nullable TextView tvCountdown, @Nullable TextView warningHint,
      @Nullable TextView warningMessage, @Nullable LinearLayout warningPopup,
      @Nullable TextView warningTitle) {
    this.rootView = rootView;
    this.batteryIcon = batteryIcon;
    this.batteryInfo = batteryInfo;
    this.batteryText = batteryText;
    this.batteryVoltage = batteryVoltage;
    this.bottomInfo = bottomInfo;
    this.brakeBar = brakeBar;
    this.btnBackHome = btnBackHome;
    this.btnConnect = btnConnect;
    this.btnDisconnect = btnDisconnect;
    this.btnHelp = btnHelp;
    this.btnHelpClose = btnHelpClose;
    this.btnSettings = btnSettings;
    this.btnSettingsClose = btnSettingsClose;
    this.btnSpeedHigh = btnSpeedHigh;
    this.btnSpeedLow = btnSpeedLow;
    this.btnSpeedMid = btnSpeedMid;
    this.carDot = carDot;
    this.carStatusText = carStatusText;
    this.cmdFlash = cmdFlash;
    this.connectHint = connectHint;
    this.connectHintText = connectHintText;
    this.controlZone = controlZone;
    this.directionArrow = directionArrow;
    this.driveEndPopup = driveEndPopup;
    this.driveEndReason = driveEndReason;
    this.driveEndStats = driveEndStats;
    this.etApiUrl = etApiUrl;
    this.etPort = etPort;
    this.etServerIp = etServerIp;
    this.gasBar = gasBar;
    this.helpOverlay = helpOverlay;
    this.helpPanel = helpPanel;
    this.latencyText = latencyText;
    this.mainContainer = mainContainer;
    this.serverDot = serverDot;
    this.settingsOverlay = settingsOverlay;
    this.settingsPanel = settingsPanel;
    this.statusDisplay = statusDisplay;
    this.steeringWheel = steeringWheel;
    this.topBar = topBar;
    this.tvCountdown = tvCountdown;
    this.warningHint = warningHint;
    this.warningMessage = warningMessage;
    this.warningPopup = warningPopup;
    this.warningTitle = warningTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that bind cast from its argument, the same object as
    // mainContainer.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the call returns the layout root itself. The parent
    // still supplies layout params, and addView below attaches the root only when asked.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Required views are checked in turn and a missing one falls through to the exception;
    // optional views may stay null.
    int id;
    // The labelled block breaks out at the first required view that is missing, leaving id set to
    // that view's id for the exception below. Views after it are not searched.
    missingId: {
      id = R.id.battery_icon;
      TextView batteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (batteryIcon == null) {
        break missingId;
      }

      id = R.id.battery_info;
      LinearLayout batteryInfo = ViewBindings.findChildViewById(rootView, id);
      if (batteryInfo == null) {
        break missingId;
      }

      id = R.id.battery_text;
      TextView batteryText = ViewBindings.findChildViewById(rootView, id);
      if (batteryText == null) {
        break missingId;
      }

      id = R.id.battery_voltage;
      TextView batteryVoltage = ViewBindings.findChildViewById(rootView, id);
      if (batteryVoltage == null) {
        break missingId;
      }

      id = R.id.bottom_info;
      LinearLayout bottomInfo = ViewBindings.findChildViewById(rootView, id);
      if (bottomInfo == null) {
        break missingId;
      }

      id = R.id.brake_bar;
      ThrottleBar brakeBar = ViewBindings.findChildViewById(rootView, id);
      if (brakeBar == null) {
        break missingId;
      }

      // No null check, so a missing btn_back_home leaves the value null and bind carries on. The
      // next line overwrites id, so an optional id never reaches the exception message.
      id = R.id.btn_back_home;
      TextView btnBackHome = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_connect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btn_disconnect;
      Button btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btn_help;
      ImageButton btnHelp = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_help_close;
      TextView btnHelpClose = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_settings_close;
      Button btnSettingsClose = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsClose == null) {
        break missingId;
      }

      id = R.id.btn_speed_high;
      Button btnSpeedHigh = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedHigh == null) {
        break missingId;
      }

      id = R.id.btn_speed_low;
      Button btnSpeedLow = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedLow == null) {
        break missingId;
      }

      id = R.id.btn_speed_mid;
      Button btnSpeedMid = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedMid == null) {
        break missingId;
      }

      id = R.id.car_dot;
      View carDot = ViewBindings.findChildViewById(rootView, id);
      if (carDot == null) {
        break missingId;
      }

      id = R.id.car_status_text;
      TextView carStatusText = ViewBindings.findChildViewById(rootView, id);
      if (carStatusText == null) {
        break missingId;
      }

      id = R.id.cmd_flash;
      TextView cmdFlash = ViewBindings.findChildViewById(rootView, id);
      if (cmdFlash == null) {
        break missingId;
      }

      id = R.id.connect_hint;
      LinearLayout connectHint = ViewBindings.findChildViewById(rootView, id);
      if (connectHint == null) {
        break missingId;
      }

      id = R.id.connect_hint_text;
      TextView connectHintText = ViewBindings.findChildViewById(rootView, id);
      if (connectHintText == null) {
        break missingId;
      }

      id = R.id.control_zone;
      LinearLayout controlZone = ViewBindings.findChildViewById(rootView, id);
      if (controlZone == null) {
        break missingId;
      }

      id = R.id.direction_arrow;
      TextView directionArrow = ViewBindings.findChildViewById(rootView, id);
      if (directionArrow == null) {
        break missingId;
      }

      // These three lookups have no checks and pass null straight to the constructor when their
      // ids are absent.
      id = R.id.drive_end_popup;
      LinearLayout driveEndPopup = ViewBindings.findChildViewById(rootView, id);

      id = R.id.drive_end_reason;
      TextView driveEndReason = ViewBindings.findChildViewById(rootView, id);

      id = R.id.drive_end_stats;
      TextView driveEndStats = ViewBindings.findChildViewById(rootView, id);

      // Left unchecked, so a layout without et_api_url still binds, while et_port and et_server_ip
      // just below are required.
      id = R.id.et_api_url;
      EditText etApiUrl = ViewBindings.findChildViewById(rootView, id);

      id = R.id.et_port;
      EditText etPort = ViewBindings.findChildViewById(rootView, id);
      if (etPort == null) {
        break missingId;
      }

      id = R.id.et_server_ip;
      EditText etServerIp = ViewBindings.findChildViewById(rootView, id);
      if (etServerIp == null) {
        break missingId;
      }

      id = R.id.gas_bar;
      ThrottleBar gasBar = ViewBindings.findChildViewById(rootView, id);
      if (gasBar == null) {
        break missingId;
      }

      // Both help lookups are optional and checked by no one here.
      id = R.id.help_overlay;
      View helpOverlay = ViewBindings.findChildViewById(rootView, id);

      id = R.id.help_panel;
      ScrollView helpPanel = ViewBindings.findChildViewById(rootView, id);

      id = R.id.latency_text;
      TextView latencyText = ViewBindings.findChildViewById(rootView, id);
      if (latencyText == null) {
        break missingId;
      }

      // The root is taken itself rather than looked up by id. The cast throws ClassCastException
      // for a root of another type, before any later lookup runs.
      ConstraintLayout mainContainer = (ConstraintLayout) rootView;

      id = R.id.server_dot;
      TextView serverDot = ViewBindings.findChildViewById(rootView, id);
      if (serverDot == null) {
        break missingId;
      }

      id = R.id.settings_overlay;
      View settingsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (settingsOverlay == null) {
        break missingId;
      }

      id = R.id.settings_panel;
      ScrollView settingsPanel = ViewBindings.findChildViewById(rootView, id);
      if (settingsPanel == null) {
        break missingId;
      }

      id = R.id.status_display;
      TextView statusDisplay = ViewBindings.findChildViewById(rootView, id);
      if (statusDisplay == null) {
        break missingId;
      }

      id = R.id.steering_wheel;
      SteeringWheelView steeringWheel = ViewBindings.findChildViewById(rootView, id);
      if (steeringWheel == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The last five lookups are all optional, so once topBar has been found, bind can no longer
      // fail.
      id = R.id.tv_countdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);

      id = R.id.warning_hint;
      TextView warningHint = ViewBindings.findChildViewById(rootView, id);

      id = R.id.warning_message;
      TextView warningMessage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.warning_popup;
      LinearLayout warningPopup = ViewBindings.findChildViewById(rootView, id);

      id = R.id.warning_title;
      TextView warningTitle = ViewBindings.findChildViewById(rootView, id);

      // Reached only when every required view was found. Any of the optional arguments here may
      // still be null.
      return new ActivityMainBinding((ConstraintLayout) rootView, batteryIcon, batteryInfo,
          batteryText, batteryVoltage, bottomInfo, brakeBar, btnBackHome, btnConnect, btnDisconnect,
          btnHelp, btnHelpClose, btnSettings, btnSettingsClose, btnSpeedHigh, btnSpeedLow,
          btnSpeedMid, carDot, carStatusText, cmdFlash, connectHint, connectHintText, controlZone,
          directionArrow, driveEndPopup, driveEndReason, driveEndStats, etApiUrl, etPort,
          etServerIp, gasBar, helpOverlay, helpPanel, latencyText, mainContainer, serverDot,
          settingsOverlay, settingsPanel, statusDisplay, steeringWheel, topBar, tvCountdown,
          warningHint, warningMessage, warningPopup, warningTitle);
    }
    // Turns the id left by the break into its resource name. For example, a missing et_port yields
    // a message naming the et_port resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
