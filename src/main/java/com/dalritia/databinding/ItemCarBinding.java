/*
 * Binds the item_car layout, a LinearLayout root with a Button, an ImageView and four TextViews,
 * into one holder of typed references. The inflate overloads build the view tree from the layout
 * and pass its root to bind; bind can also be called on a root that already exists. bind checks
 * the six snake-case ids in field order and builds the holder only when every lookup finds a view;
 * otherwise it throws, naming the first id that was not found.
 */
package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;

public final class ItemCarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The lookup is generic, so if the view with id btn_drive is not a Button, the assignment in
   * bind throws a ClassCastException rather than yielding null.
   */
  @NonNull
  public final Button btnDrive;

  @NonNull
  public final ImageView ivCarImage;

  /**
   * Field names are the camel-case forms of the snake-case ids that bind uses; for example,
   * tv_car_status becomes tvCarStatus.
   */
  @NonNull
  public final TextView tvCarDetail;

  @NonNull
  public final TextView tvCarName;

  @NonNull
  public final TextView tvCarStatus;

  @NonNull
  public final TextView tvQueue;

  private ItemCarBinding(@NonNull LinearLayout rootView, @NonNull Button btnDrive,
      @NonNull ImageView ivCarImage, @NonNull TextView tvCarDetail, @NonNull TextView tvCarName,
      @NonNull TextView tvCarStatus, @NonNull TextView tvQueue) {
    this.rootView = rootView;
    this.btnDrive = btnDrive;
    this.ivCarImage = ivCarImage;
    this.tvCarDetail = tvCarDetail;
    this.tvCarName = tvCarName;
    this.tvCarStatus = tvCarStatus;
    this.tvQueue = tvQueue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with false gives the root layout params from the parent without attaching it.
    // Attaching, when requested, happens by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_car, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCarBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // On a failed lookup, control skips the constructor and goes to the throw below with id set to
    // that view. For example, a missing tv_queue is reported even when the other five views were
    // found.
    missingId: {
      id = R.id.btn_drive;
      Button btnDrive = ViewBindings.findChildViewById(rootView, id);
      if (btnDrive == null) {
        break missingId;
      }

      id = R.id.iv_car_image;
      ImageView ivCarImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCarImage == null) {
        break missingId;
      }

      id = R.id.tv_car_detail;
      TextView tvCarDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvCarDetail == null) {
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

      id = R.id.tv_queue;
      TextView tvQueue = ViewBindings.findChildViewById(rootView, id);
      if (tvQueue == null) {
        break missingId;
      }

      // Runs only after all six lookups succeed. A root that is not a LinearLayout still fails
      // here with a ClassCastException.
      return new ItemCarBinding((LinearLayout) rootView, btnDrive, ivCarImage, tvCarDetail,
          tvCarName, tvCarStatus, tvQueue);
    }
    // getResourceName turns the numeric id into its resource name so the exception message is
    // readable. It runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
