/*
 * Maps one plan row of item_plan to typed views: the buy button and five text fields. inflate
 * creates the row, optionally adds it to a parent and hands it to bind, which looks up each child
 * in a fixed order. The binding is built only when all six are found, after which callers set text
 * and click handlers through the public fields.
 */
package com.kl.accelerator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kl.accelerator.R;

/**
 * Binds the item_plan layout: one plan row with its name, tag, description, prices and buy button.
 */
public final class ItemPlanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBuy;

  @NonNull
  public final TextView tvPlanDesc;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvPlanOriginalPrice;

  @NonNull
  public final TextView tvPlanPrice;

  @NonNull
  public final TextView tvPlanTag;

  private ItemPlanBinding(@NonNull LinearLayout rootView, @NonNull Button btnBuy, @NonNull TextView tvPlanDesc, @NonNull TextView tvPlanName, @NonNull TextView tvPlanOriginalPrice, @NonNull TextView tvPlanPrice, @NonNull TextView tvPlanTag) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.tvPlanDesc = tvPlanDesc;
    this.tvPlanName = tvPlanName;
    this.tvPlanOriginalPrice = tvPlanOriginalPrice;
    this.tvPlanPrice = tvPlanPrice;
    this.tvPlanTag = tvPlanTag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is always inflated unattached; only when attachToParent is true is it added here,
    // and bind then runs on that same root.
    View root = inflater.inflate(R.layout.item_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlanBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and the first missing view breaks out with id naming it; if
    // tvPlanPrice and tvPlanTag were both missing, the first four succeed and the error names
    // tvPlanPrice.
    missingId: {
      id = R.id.btnBuy;
      Button btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.tvPlanDesc;
      TextView tvPlanDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanDesc == null) {
        break missingId;
      }

      id = R.id.tvPlanName;
      TextView tvPlanName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanName == null) {
        break missingId;
      }

      id = R.id.tvPlanOriginalPrice;
      TextView tvPlanOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tvPlanPrice;
      TextView tvPlanPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanPrice == null) {
        break missingId;
      }

      id = R.id.tvPlanTag;
      TextView tvPlanTag = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanTag == null) {
        break missingId;
      }

      // Reached only when all six views were found; the cast requires the row's root to be a
      // LinearLayout.
      return new ItemPlanBinding((LinearLayout) rootView, btnBuy, tvPlanDesc, tvPlanName, tvPlanOriginalPrice, tvPlanPrice, tvPlanTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
