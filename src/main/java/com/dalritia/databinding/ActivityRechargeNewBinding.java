/*
 * Inflates or wraps the newer recharge layout and resolves nineteen required views beneath a
 * LinearLayout root into public final fields. These are an ImageView, a Button, two EditTexts, ten
 * LinearLayouts, two ScrollViews and three TextViews. Both inflate overloads lead into bind, which
 * checks the ids in declaration order. bind builds the binding through the private constructor
 * only when all nineteen are present, and otherwise throws naming the first missing id. The
 * binding holds only these references and the root returned by getRoot.
 */
package com.dalritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalritia.R;

public final class ActivityRechargeNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.btnBack, the camelCase id, not R.id.btn_back. The same applies to tvBalance,
   * which uses R.id.tvBalance rather than the R.id.tv_balance used by the older recharge binding.
   */
  @NonNull
  public final ImageView btnBack;

  /**
   * btnRedeem is typed Button here, whereas ActivityRechargeBinding binds btn_redeem as a
   * TextView. Each layout must match the type its own binding expects.
   */
  @NonNull
  public final Button btnRedeem;

  /**
   * There are two editable fields. If either id is declared on a view that is not an EditText,
   * bind throws ClassCastException at the assignment.
   */
  @NonNull
  public final EditText editCreditCode;

  @NonNull
  public final EditText editCustomAmount;

  /**
   * These ten fields are all typed LinearLayout, so each firstPackage and package id must be
   * declared on a LinearLayout or a subclass in the layout.
   */
  @NonNull
  public final LinearLayout firstPackage1000;

  @NonNull
  public final LinearLayout firstPackage1500;

  @NonNull
  public final LinearLayout firstPackage500;

  @NonNull
  public final LinearLayout package10;

  @NonNull
  public final LinearLayout package100;

  @NonNull
  public final LinearLayout package20;

  @NonNull
  public final LinearLayout package200;

  @NonNull
  public final LinearLayout package50;

  @NonNull
  public final LinearLayout package500;

  /**
   * Both ScrollViews are required. A layout that drops either one makes bind throw rather than
   * leave the field null.
   */
  @NonNull
  public final ScrollView scrollFirst;

  @NonNull
  public final ScrollView scrollNormal;

  @NonNull
  public final TextView tabFirst;

  @NonNull
  public final TextView tabNormal;

  @NonNull
  public final TextView tvBalance;

  /**
   * Only bind calls this constructor, after confirming that all nineteen references are non-null.
   * The constructor just stores them.
   */
  private ActivityRechargeNewBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull Button btnRedeem, @NonNull EditText editCreditCode,
      @NonNull EditText editCustomAmount, @NonNull LinearLayout firstPackage1000,
      @NonNull LinearLayout firstPackage1500, @NonNull LinearLayout firstPackage500,
      @NonNull LinearLayout package10, @NonNull LinearLayout package100,
      @NonNull LinearLayout package20, @NonNull LinearLayout package200,
      @NonNull LinearLayout package50, @NonNull LinearLayout package500,
      @NonNull ScrollView scrollFirst, @NonNull ScrollView scrollNormal, @NonNull TextView tabFirst,
      @NonNull TextView tabNormal, @NonNull TextView tvBalance) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRedeem = btnRedeem;
    this.editCreditCode = editCreditCode;
    this.editCustomAmount = editCustomAmount;
    this.firstPackage1000 = firstPackage1000;
    this.firstPackage1500 = firstPackage1500;
    this.firstPackage500 = firstPackage500;
    this.package10 = package10;
    this.package100 = package100;
    this.package20 = package20;
    this.package200 = package200;
    this.package50 = package50;
    this.package500 = package500;
    this.scrollFirst = scrollFirst;
    this.scrollNormal = scrollNormal;
    this.tabFirst = tabFirst;
    this.tabNormal = tabNormal;
    this.tvBalance = tvBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the single root handed to bind; repeated calls return the same object.
    return rootView;
  }

  @NonNull
  public static ActivityRechargeNewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach means the root's layout_ attributes are not applied against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRechargeNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attach stays false so this call returns the layout's
    // own root, which bind needs for its lookups.
    View root = inflater.inflate(R.layout.activity_recharge_new, parent, false);
    if (attachToParent) {
      // This addView requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRechargeNewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    // Lookups run in field declaration order, from btnBack to tvBalance. For example, if package20
    // and scrollFirst were both absent, only package20 would appear in the error.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnRedeem;
      // The generic lookup is cast to Button on assignment. A btnRedeem view that is not a Button
      // throws ClassCastException here, before any later id is checked.
      Button btnRedeem = ViewBindings.findChildViewById(rootView, id);
      if (btnRedeem == null) {
        break missingId;
      }

      id = R.id.editCreditCode;
      EditText editCreditCode = ViewBindings.findChildViewById(rootView, id);
      if (editCreditCode == null) {
        break missingId;
      }

      id = R.id.editCustomAmount;
      EditText editCustomAmount = ViewBindings.findChildViewById(rootView, id);
      if (editCustomAmount == null) {
        break missingId;
      }

      id = R.id.firstPackage1000;
      // The package lookups check firstPackage1000, firstPackage1500 and firstPackage500 first,
      // then package10, package100, package20, package200, package50 and package500. This is the
      // order in which a missing one would be reported.
      LinearLayout firstPackage1000 = ViewBindings.findChildViewById(rootView, id);
      if (firstPackage1000 == null) {
        break missingId;
      }

      id = R.id.firstPackage1500;
      LinearLayout firstPackage1500 = ViewBindings.findChildViewById(rootView, id);
      if (firstPackage1500 == null) {
        break missingId;
      }

      id = R.id.firstPackage500;
      LinearLayout firstPackage500 = ViewBindings.findChildViewById(rootView, id);
      if (firstPackage500 == null) {
        break missingId;
      }

      id = R.id.package10;
      LinearLayout package10 = ViewBindings.findChildViewById(rootView, id);
      if (package10 == null) {
        break missingId;
      }

      id = R.id.package100;
      LinearLayout package100 = ViewBindings.findChildViewById(rootView, id);
      if (package100 == null) {
        break missingId;
      }

      id = R.id.package20;
      LinearLayout package20 = ViewBindings.findChildViewById(rootView, id);
      if (package20 == null) {
        break missingId;
      }

      id = R.id.package200;
      LinearLayout package200 = ViewBindings.findChildViewById(rootView, id);
      if (package200 == null) {
        break missingId;
      }

      id = R.id.package50;
      LinearLayout package50 = ViewBindings.findChildViewById(rootView, id);
      if (package50 == null) {
        break missingId;
      }

      id = R.id.package500;
      LinearLayout package500 = ViewBindings.findChildViewById(rootView, id);
      if (package500 == null) {
        break missingId;
      }

      id = R.id.scrollFirst;
      // A missing ScrollView ends the search here, so the tab and balance views after it are never
      // looked up.
      ScrollView scrollFirst = ViewBindings.findChildViewById(rootView, id);
      if (scrollFirst == null) {
        break missingId;
      }

      id = R.id.scrollNormal;
      ScrollView scrollNormal = ViewBindings.findChildViewById(rootView, id);
      if (scrollNormal == null) {
        break missingId;
      }

      id = R.id.tabFirst;
      TextView tabFirst = ViewBindings.findChildViewById(rootView, id);
      if (tabFirst == null) {
        break missingId;
      }

      id = R.id.tabNormal;
      TextView tabNormal = ViewBindings.findChildViewById(rootView, id);
      if (tabNormal == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeed. The root must itself be a LinearLayout for
      // this cast to succeed.
      return new ActivityRechargeNewBinding((LinearLayout) rootView, btnBack, btnRedeem,
          editCreditCode, editCustomAmount, firstPackage1000, firstPackage1500, firstPackage500,
          package10, package100, package20, package200, package50, package500, scrollFirst,
          scrollNormal, tabFirst, tabNormal, tvBalance);
    }
    // id holds the id that failed. For a missing package500, the message ends with
    // ":id/package500".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
