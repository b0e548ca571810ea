/*
 * Binds the activity_title_purchase layout: a ScrollView root and nine child views, among them
 * three RadioButtons and a RadioGroup, exposed as public final fields. The inflate overloads
 * inflate the layout and hand its root to bind. bind finds each child by id in a fixed order and
 * builds the binding only when every lookup succeeds; otherwise it throws with the name of the
 * first id not found.
 */
package com.kl.accelerator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kl.accelerator.R;

public final class ActivityTitlePurchaseBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final RadioButton rbAlipay;

  @NonNull
  public final RadioButton rbBalance;

  @NonNull
  public final RadioButton rbWechat;

  /**
   * Whether the three RadioButtons sit inside rgPayType is decided by the layout; bind only
   * requires each id to be found somewhere below the root.
   */
  @NonNull
  public final RadioGroup rgPayType;

  @NonNull
  public final TextView tvTitleName;

  @NonNull
  public final TextView tvTitlePrice;

  /**
   * Private: bind is the only caller, and it passes each view only after checking it is not null.
   */
  private ActivityTitlePurchaseBinding(@NonNull ScrollView rootView, @NonNull ImageView btnBack,
      @NonNull Button btnSubmit, @NonNull ImageView ivIcon, @NonNull RadioButton rbAlipay,
      @NonNull RadioButton rbBalance, @NonNull RadioButton rbWechat, @NonNull RadioGroup rgPayType,
      @NonNull TextView tvTitleName, @NonNull TextView tvTitlePrice) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.ivIcon = ivIcon;
    this.rbAlipay = rbAlipay;
    this.rbBalance = rbBalance;
    this.rbWechat = rbWechat;
    this.rgPayType = rgPayType;
    this.tvTitleName = tvTitleName;
    this.tvTitlePrice = tvTitlePrice;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTitlePurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is left unattached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTitlePurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the value returned is the inflated ScrollView, not parent; the
    // attach is done by hand in the next step.
    View root = inflater.inflate(R.layout.activity_title_purchase, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTitlePurchaseBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Each lookup writes its id first, so breaking out leaves the missing id in place. Order only
    // decides which miss is reported when several views are absent.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.rbAlipay;
      RadioButton rbAlipay = ViewBindings.findChildViewById(rootView, id);
      if (rbAlipay == null) {
        break missingId;
      }

      id = R.id.rbBalance;
      RadioButton rbBalance = ViewBindings.findChildViewById(rootView, id);
      if (rbBalance == null) {
        break missingId;
      }

      id = R.id.rbWechat;
      RadioButton rbWechat = ViewBindings.findChildViewById(rootView, id);
      if (rbWechat == null) {
        break missingId;
      }

      id = R.id.rgPayType;
      RadioGroup rgPayType = ViewBindings.findChildViewById(rootView, id);
      if (rgPayType == null) {
        break missingId;
      }

      id = R.id.tvTitleName;
      TextView tvTitleName = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleName == null) {
        break missingId;
      }

      id = R.id.tvTitlePrice;
      TextView tvTitlePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePrice == null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view; the cast throws ClassCastException if the
      // root is not a ScrollView.
      return new ActivityTitlePurchaseBinding((ScrollView) rootView, btnBack, btnSubmit, ivIcon,
          rbAlipay, rbBalance, rbWechat, rgPayType, tvTitleName, tvTitlePrice);
    }
    // For a missing rgPayType, getResourceName gives a package:type/entry name ending in
    // id/rgPayType, which becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
