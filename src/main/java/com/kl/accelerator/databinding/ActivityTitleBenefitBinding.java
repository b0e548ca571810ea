/*
 * Binds the activity_title_benefit layout: a ScrollView root plus seven child views exposed as
 * public final fields. The inflate overloads inflate the layout and pass its root to bind, which
 * finds each child by id in order and either builds the binding or throws, naming the first id it
 * did not find.
 */
package com.kl.accelerator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kl.accelerator.R;

public final class ActivityTitleBenefitBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * bind only checks that this container exists; it requires nothing about the views inside it.
   */
  @NonNull
  public final LinearLayout benefitsContainer;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnBuy;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvRecruit;

  private ActivityTitleBenefitBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout benefitsContainer, @NonNull ImageView btnBack, @NonNull Button btnBuy,
      @NonNull ImageView ivIcon, @NonNull TextView tvName, @NonNull TextView tvPrice,
      @NonNull TextView tvRecruit) {
    this.rootView = rootView;
    this.benefitsContainer = benefitsContainer;
    this.btnBack = btnBack;
    this.btnBuy = btnBuy;
    this.ivIcon = ivIcon;
    this.tvName = tvName;
    this.tvPrice = tvPrice;
    this.tvRecruit = tvRecruit;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTitleBenefitBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither given container layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTitleBenefitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from parent while
    // keeping the returned view the layout's own ScrollView; the attach happens next and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_title_benefit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTitleBenefitBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // id is set before each lookup, so a break leaves the missing view's id in it for the message
    // below, and checking stops at the first miss.
    missingId: {
      id = R.id.benefitsContainer;
      LinearLayout benefitsContainer = ViewBindings.findChildViewById(rootView, id);
      if (benefitsContainer == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBuy;
      Button btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvRecruit;
      TextView tvRecruit = ViewBindings.findChildViewById(rootView, id);
      if (tvRecruit == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound view is not a ScrollView.
      return new ActivityTitleBenefitBinding((ScrollView) rootView, benefitsContainer, btnBack,
          btnBuy, ivIcon, tvName, tvPrice, tvRecruit);
    }
    // A missing btnBuy, for example, produces a NullPointerException whose message ends in
    // id/btnBuy.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
