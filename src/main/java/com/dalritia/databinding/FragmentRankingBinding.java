/*
 * Binds the fragment_ranking layout: a LinearLayout root holding a nested LinearLayout, a
 * RecyclerView and twelve TextViews. Nine of the TextViews are name, level and hours views with
 * the suffixes 1 to 3, and three carry the tvMy prefix. Callers get a holder either through an
 * inflate overload, which builds the tree and hands its root to bind, or by calling bind on an
 * existing root. bind checks all fourteen ids in field order and builds the holder only when every
 * one is found; otherwise it throws with the name of the first missing id.
 */
package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;

public final class FragmentRankingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutMyRank;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvHours1;

  @NonNull
  public final TextView tvHours2;

  @NonNull
  public final TextView tvHours3;

  @NonNull
  public final TextView tvLevel1;

  @NonNull
  public final TextView tvLevel2;

  @NonNull
  public final TextView tvLevel3;

  @NonNull
  public final TextView tvMyHours;

  @NonNull
  public final TextView tvMyLevel;

  @NonNull
  public final TextView tvMyRank;

  @NonNull
  public final TextView tvName1;

  @NonNull
  public final TextView tvName2;

  @NonNull
  public final TextView tvName3;

  private FragmentRankingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutMyRank, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvHours1, @NonNull TextView tvHours2, @NonNull TextView tvHours3,
      @NonNull TextView tvLevel1, @NonNull TextView tvLevel2, @NonNull TextView tvLevel3,
      @NonNull TextView tvMyHours, @NonNull TextView tvMyLevel, @NonNull TextView tvMyRank,
      @NonNull TextView tvName1, @NonNull TextView tvName2, @NonNull TextView tvName3) {
    this.rootView = rootView;
    this.layoutMyRank = layoutMyRank;
    this.recyclerView = recyclerView;
    this.tvHours1 = tvHours1;
    this.tvHours2 = tvHours2;
    this.tvHours3 = tvHours3;
    this.tvLevel1 = tvLevel1;
    this.tvLevel2 = tvLevel2;
    this.tvLevel3 = tvLevel3;
    this.tvMyHours = tvMyHours;
    this.tvMyLevel = tvMyLevel;
    this.tvMyRank = tvMyRank;
    this.tvName1 = tvName1;
    this.tvName2 = tvName2;
    this.tvName3 = tvName3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRankingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attach, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRankingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here. Attaching is done by hand below, which means
    // attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_ranking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRankingBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labeled block lets each failed lookup jump straight to the throw below with id still
    // holding that view's id. Reaching the return means all fourteen lookups found a view.
    missingId: {
      id = R.id.layoutMyRank;
      LinearLayout layoutMyRank = ViewBindings.findChildViewById(rootView, id);
      if (layoutMyRank == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Lookups run in field order. If tvHours2 and tvName1 are both missing, for example, the
      // break happens at tvHours2, so the message names only tvHours2.
      id = R.id.tvHours1;
      TextView tvHours1 = ViewBindings.findChildViewById(rootView, id);
      if (tvHours1 == null) {
        break missingId;
      }

      id = R.id.tvHours2;
      TextView tvHours2 = ViewBindings.findChildViewById(rootView, id);
      if (tvHours2 == null) {
        break missingId;
      }

      id = R.id.tvHours3;
      TextView tvHours3 = ViewBindings.findChildViewById(rootView, id);
      if (tvHours3 == null) {
        break missingId;
      }

      id = R.id.tvLevel1;
      TextView tvLevel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLevel1 == null) {
        break missingId;
      }

      id = R.id.tvLevel2;
      TextView tvLevel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLevel2 == null) {
        break missingId;
      }

      id = R.id.tvLevel3;
      TextView tvLevel3 = ViewBindings.findChildViewById(rootView, id);
      if (tvLevel3 == null) {
        break missingId;
      }

      id = R.id.tvMyHours;
      TextView tvMyHours = ViewBindings.findChildViewById(rootView, id);
      if (tvMyHours == null) {
        break missingId;
      }

      id = R.id.tvMyLevel;
      TextView tvMyLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvMyLevel == null) {
        break missingId;
      }

      id = R.id.tvMyRank;
      TextView tvMyRank = ViewBindings.findChildViewById(rootView, id);
      if (tvMyRank == null) {
        break missingId;
      }

      id = R.id.tvName1;
      TextView tvName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvName1 == null) {
        break missingId;
      }

      id = R.id.tvName2;
      TextView tvName2 = ViewBindings.findChildViewById(rootView, id);
      if (tvName2 == null) {
        break missingId;
      }

      id = R.id.tvName3;
      TextView tvName3 = ViewBindings.findChildViewById(rootView, id);
      if (tvName3 == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of another type fails here with a
      // ClassCastException even after every child was found.
      return new FragmentRankingBinding((LinearLayout) rootView, layoutMyRank, recyclerView,
          tvHours1, tvHours2, tvHours3, tvLevel1, tvLevel2, tvLevel3, tvMyHours, tvMyLevel,
          tvMyRank, tvName1, tvName2, tvName3);
    }
    // Runs only on failure. It turns the numeric id into its resource name so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
