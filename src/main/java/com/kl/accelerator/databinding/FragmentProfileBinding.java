/*
 * Keeps references to the profile screen's views, which sit under a ScrollView root. Several
 * clickable rows are held as LinearLayouts and the avatar controls as ImageViews. Both inflate
 * methods expand fragment_profile and pass its root to bind. bind finds sixteen views by id in a
 * fixed order and only then calls the private constructor, so no field of a returned object is
 * null. The first id that cannot be found stops the lookups and is reported by name in a
 * NullPointerException.
 */
package com.kl.accelerator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kl.accelerator.R;

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Held privately; getRoot returns it as a ScrollView so callers can scroll it without a cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout agentEntryContainer;

  @NonNull
  public final LinearLayout agentGroup;

  @NonNull
  public final ImageView btnChangeAvatar;

  @NonNull
  public final LinearLayout btnMyOrders;

  @NonNull
  public final LinearLayout btnRecharge;

  @NonNull
  public final LinearLayout btnReferral;

  @NonNull
  public final LinearLayout btnSettings;

  @NonNull
  public final LinearLayout btnTeam;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivTitleIcon;

  @NonNull
  public final LinearLayout titleRow;

  @NonNull
  public final TextView tvDeviceCount;

  @NonNull
  public final TextView tvProfileBalance;

  @NonNull
  public final TextView tvProfileId;

  @NonNull
  public final TextView tvProfileUsername;

  @NonNull
  public final TextView tvTitleBadge;

  /**
   * Its parameter order must match the argument order of the constructor call in bind, because
   * most neighbouring parameters share a type and a swap would compile without error.
   */
  private FragmentProfileBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout agentEntryContainer, @NonNull LinearLayout agentGroup,
      @NonNull ImageView btnChangeAvatar, @NonNull LinearLayout btnMyOrders,
      @NonNull LinearLayout btnRecharge, @NonNull LinearLayout btnReferral,
      @NonNull LinearLayout btnSettings, @NonNull LinearLayout btnTeam,
      @NonNull ImageView ivAvatar, @NonNull ImageView ivTitleIcon, @NonNull LinearLayout titleRow,
      @NonNull TextView tvDeviceCount, @NonNull TextView tvProfileBalance,
      @NonNull TextView tvProfileId, @NonNull TextView tvProfileUsername,
      @NonNull TextView tvTitleBadge) {
    this.rootView = rootView;
    this.agentEntryContainer = agentEntryContainer;
    this.agentGroup = agentGroup;
    this.btnChangeAvatar = btnChangeAvatar;
    this.btnMyOrders = btnMyOrders;
    this.btnRecharge = btnRecharge;
    this.btnReferral = btnReferral;
    this.btnSettings = btnSettings;
    this.btnTeam = btnTeam;
    this.ivAvatar = ivAvatar;
    this.ivTitleIcon = ivTitleIcon;
    this.titleRow = titleRow;
    this.tvDeviceCount = tvDeviceCount;
    this.tvProfileBalance = tvProfileBalance;
    this.tvProfileId = tvProfileId;
    this.tvProfileUsername = tvProfileUsername;
    this.tvTitleBadge = tvTitleBadge;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a root with no parent layout params, which a caller such as a fragment can attach
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is called with attachment off, so it returns the profile layout's root rather than
    // the parent. The optional addView that follows requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    missingId: {
      // Lookups run in this order, and the first failure leaves the labelled block with id holding
      // that failing id.
      id = R.id.agentEntryContainer;
      LinearLayout agentEntryContainer = ViewBindings.findChildViewById(rootView, id);
      if (agentEntryContainer == null) {
        break missingId;
      }

      id = R.id.agentGroup;
      LinearLayout agentGroup = ViewBindings.findChildViewById(rootView, id);
      if (agentGroup == null) {
        break missingId;
      }

      id = R.id.btnChangeAvatar;
      ImageView btnChangeAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAvatar == null) {
        break missingId;
      }

      id = R.id.btnMyOrders;
      LinearLayout btnMyOrders = ViewBindings.findChildViewById(rootView, id);
      if (btnMyOrders == null) {
        break missingId;
      }

      id = R.id.btnRecharge;
      LinearLayout btnRecharge = ViewBindings.findChildViewById(rootView, id);
      if (btnRecharge == null) {
        break missingId;
      }

      id = R.id.btnReferral;
      LinearLayout btnReferral = ViewBindings.findChildViewById(rootView, id);
      if (btnReferral == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      LinearLayout btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnTeam;
      LinearLayout btnTeam = ViewBindings.findChildViewById(rootView, id);
      if (btnTeam == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivTitleIcon;
      ImageView ivTitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleIcon == null) {
        break missingId;
      }

      id = R.id.titleRow;
      LinearLayout titleRow = ViewBindings.findChildViewById(rootView, id);
      if (titleRow == null) {
        break missingId;
      }

      id = R.id.tvDeviceCount;
      TextView tvDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceCount == null) {
        break missingId;
      }

      id = R.id.tvProfileBalance;
      TextView tvProfileBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileBalance == null) {
        break missingId;
      }

      id = R.id.tvProfileId;
      TextView tvProfileId = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileId == null) {
        break missingId;
      }

      id = R.id.tvProfileUsername;
      TextView tvProfileUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileUsername == null) {
        break missingId;
      }

      id = R.id.tvTitleBadge;
      TextView tvTitleBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBadge == null) {
        break missingId;
      }

      // The cast requires the top view to be a ScrollView, or it throws ClassCastException.
      return new FragmentProfileBinding((ScrollView) rootView, agentEntryContainer, agentGroup,
          btnChangeAvatar, btnMyOrders, btnRecharge, btnReferral, btnSettings, btnTeam, ivAvatar,
          ivTitleIcon, titleRow, tvDeviceCount, tvProfileBalance, tvProfileId, tvProfileUsername,
          tvTitleBadge);
    }
    // For example, if only tvTitleBadge is missing, all fifteen earlier lookups succeed and the
    // message names tvTitleBadge's resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
