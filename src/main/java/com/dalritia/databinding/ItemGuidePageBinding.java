/*
 * Binds the item_guide_page layout: a LinearLayout root whose title, description and icon slots
 * are all TextViews. The inflate overloads create the tree from the layout and pass its root to
 * bind, and bind can also be used on a root that already exists. bind looks up the three ids in
 * the order desc, icon, title and either builds the holder or throws naming the first id not
 * found.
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

public final class ItemGuidePageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView guideDesc;

  /**
   * Typed as a TextView, so the icon slot's content is set through the TextView API, not
   * ImageView's.
   */
  @NonNull
  public final TextView guideIcon;

  @NonNull
  public final TextView guideTitle;

  private ItemGuidePageBinding(@NonNull LinearLayout rootView, @NonNull TextView guideDesc,
      @NonNull TextView guideIcon, @NonNull TextView guideTitle) {
    this.rootView = rootView;
    this.guideDesc = guideDesc;
    this.guideIcon = guideIcon;
    this.guideTitle = guideTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGuidePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGuidePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching, when asked for, is done by hand
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_guide_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGuidePageBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Any null lookup breaks to the throw below with id still naming that view. If guide_icon is
    // missing, for example, the message reports guide_icon, and guide_title is never looked up.
    missingId: {
      id = R.id.guide_desc;
      TextView guideDesc = ViewBindings.findChildViewById(rootView, id);
      if (guideDesc == null) {
        break missingId;
      }

      id = R.id.guide_icon;
      TextView guideIcon = ViewBindings.findChildViewById(rootView, id);
      if (guideIcon == null) {
        break missingId;
      }

      id = R.id.guide_title;
      TextView guideTitle = ViewBindings.findChildViewById(rootView, id);
      if (guideTitle == null) {
        break missingId;
      }

      // Built only after all three views are found. A root that is not a LinearLayout throws a
      // ClassCastException here.
      return new ItemGuidePageBinding((LinearLayout) rootView, guideDesc, guideIcon, guideTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
