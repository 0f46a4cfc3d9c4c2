/*
 * Binds the item_package layout, a LinearLayout root with three TextViews for duration, name and
 * price. The inflate overloads build the view tree and then call bind on its root; bind can also
 * be called on an existing root. bind checks the three ids in order and returns a holder only when
 * every view is found. Otherwise it throws a NullPointerException carrying the first missing id's
 * resource name.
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

public final class ItemPackageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three fields match the snake-case ids in bind; tvPkgDuration, for example, is found under
   * tv_pkg_duration.
   */
  @NonNull
  public final TextView tvPkgDuration;

  @NonNull
  public final TextView tvPkgName;

  @NonNull
  public final TextView tvPkgPrice;

  private ItemPackageBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPkgDuration,
      @NonNull TextView tvPkgName, @NonNull TextView tvPkgPrice) {
    this.rootView = rootView;
    this.tvPkgDuration = tvPkgDuration;
    this.tvPkgName = tvPkgName;
    this.tvPkgPrice = tvPkgPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPackageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done by hand below, and attachToParent
    // true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_package, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPackageBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A null result skips the remaining lookups and the constructor, leaving id on the failed
    // view. For example, if tv_pkg_name is missing, tv_pkg_price is never checked and the message
    // names tv_pkg_name.
    missingId: {
      id = R.id.tv_pkg_duration;
      TextView tvPkgDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvPkgDuration == null) {
        break missingId;
      }

      id = R.id.tv_pkg_name;
      TextView tvPkgName = ViewBindings.findChildViewById(rootView, id);
      if (tvPkgName == null) {
        break missingId;
      }

      id = R.id.tv_pkg_price;
      TextView tvPkgPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPkgPrice == null) {
        break missingId;
      }

      // Reached only when all three views exist. The root is cast to LinearLayout and throws a
      // ClassCastException if it has another type.
      return new ItemPackageBinding((LinearLayout) rootView, tvPkgDuration, tvPkgName, tvPkgPrice);
    }
    // Runs on the failure path only. It makes the message show the resource name of the missing id
    // rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
