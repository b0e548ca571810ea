/*
 * Wraps the views of the activity_team layout in one object: the ScrollView root stays private
 * behind getRoot, and 25 child views are public final fields. Callers get an instance from an
 * inflate overload, which inflates the layout and hands the root to bind, or they call bind on a
 * view they already have. bind looks up each child by id in a fixed order and builds the binding
 * only when every lookup succeeds; otherwise it throws, naming the first id it could not find.
 * Each field is assigned once in the private constructor, so a binding keeps the exact views found
 * when it was built.
 */
package com.kl.accelerator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kl.accelerator.R;

public final class ActivityTeamBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the view it receives to that type, so a layout with any
   * other root type fails there with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etAmount;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etPayPassword;

  @NonNull
  public final ImageView ivTitleIcon;

  /**
   * bind only checks that poolGroup exists and requires nothing of its contents; tvPoolFounder,
   * tvPoolPartner and tvPoolSvip are found separately by id.
   */
  @NonNull
  public final LinearLayout poolGroup;

  @NonNull
  public final RadioButton rbAward;

  @NonNull
  public final RadioButton rbCommission;

  /**
   * rgWallet is looked up independently of rbAward and rbCommission, so whether those buttons sit
   * inside it depends on the layout, not on this class.
   */
  @NonNull
  public final RadioGroup rgWallet;

  /**
   * Bound as a plain Spinner; nothing here sets an adapter, so filling it is left to the caller.
   */
  @NonNull
  public final Spinner spMethod;

  @NonNull
  public final TextView tvAward;

  @NonNull
  public final TextView tvCommission;

  @NonNull
  public final TextView tvFeeHint;

  @NonNull
  public final TextView tvPending;

  @NonNull
  public final TextView tvPoolFounder;

  @NonNull
  public final TextView tvPoolPartner;

  @NonNull
  public final TextView tvPoolSvip;

  @NonNull
  public final TextView tvReferred;

  @NonNull
  public final TextView tvSetPayPassword;

  @NonNull
  public final TextView tvTeamTitle;

  @NonNull
  public final TextView tvTitleBadge;

  @NonNull
  public final TextView tvTotalAward;

  @NonNull
  public final TextView tvTotalCommission;

  /**
   * Private, so bind is the only way in, and bind passes each view only after checking it is not
   * null.
   */
  private ActivityTeamBinding(@NonNull ScrollView rootView, @NonNull ImageView btnBack,
      @NonNull Button btnSubmit, @NonNull EditText etAccount, @NonNull EditText etAmount,
      @NonNull EditText etName, @NonNull EditText etPayPassword, @NonNull ImageView ivTitleIcon,
      @NonNull LinearLayout poolGroup, @NonNull RadioButton rbAward,
      @NonNull RadioButton rbCommission, @NonNull RadioGroup rgWallet, @NonNull Spinner spMethod,
      @NonNull TextView tvAward, @NonNull TextView tvCommission, @NonNull TextView tvFeeHint,
      @NonNull TextView tvPending, @NonNull TextView tvPoolFounder, @NonNull TextView tvPoolPartner,
      @NonNull TextView tvPoolSvip, @NonNull TextView tvReferred,
      @NonNull TextView tvSetPayPassword, @NonNull TextView tvTeamTitle,
      @NonNull TextView tvTitleBadge, @NonNull TextView tvTotalAward,
      @NonNull TextView tvTotalCommission) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.etAccount = etAccount;
    this.etAmount = etAmount;
    this.etName = etName;
    this.etPayPassword = etPayPassword;
    this.ivTitleIcon = ivTitleIcon;
    this.poolGroup = poolGroup;
    this.rbAward = rbAward;
    this.rbCommission = rbCommission;
    this.rgWallet = rgWallet;
    this.spMethod = spMethod;
    this.tvAward = tvAward;
    this.tvCommission = tvCommission;
    this.tvFeeHint = tvFeeHint;
    this.tvPending = tvPending;
    this.tvPoolFounder = tvPoolFounder;
    this.tvPoolPartner = tvPoolPartner;
    this.tvPoolSvip = tvPoolSvip;
    this.tvReferred = tvReferred;
    this.tvSetPayPassword = tvSetPayPassword;
    this.tvTeamTitle = tvTeamTitle;
    this.tvTitleBadge = tvTitleBadge;
    this.tvTotalAward = tvTotalAward;
    this.tvTotalCommission = tvTotalCommission;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTeamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching: a non-null parent still lets LayoutInflater build
    // layout params, and the returned view stays the layout's own ScrollView rather than parent,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.activity_team, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTeamBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // id is set before each lookup, so when a break leaves the block it still holds the missing
    // view's id. Lookups run in field order and stop at the first miss: if btnBack and
    // tvTotalCommission were both absent, only btnBack would be reported.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches the views beneath rootView, not rootView itself, and returns
      // null when nothing matches.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.etAccount;
      EditText etAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.etAmount;
      EditText etAmount = ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etPayPassword;
      EditText etPayPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPayPassword == null) {
        break missingId;
      }

      id = R.id.ivTitleIcon;
      ImageView ivTitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleIcon == null) {
        break missingId;
      }

      id = R.id.poolGroup;
      LinearLayout poolGroup = ViewBindings.findChildViewById(rootView, id);
      if (poolGroup == null) {
        break missingId;
      }

      id = R.id.rbAward;
      RadioButton rbAward = ViewBindings.findChildViewById(rootView, id);
      if (rbAward == null) {
        break missingId;
      }

      id = R.id.rbCommission;
      RadioButton rbCommission = ViewBindings.findChildViewById(rootView, id);
      if (rbCommission == null) {
        break missingId;
      }

      id = R.id.rgWallet;
      RadioGroup rgWallet = ViewBindings.findChildViewById(rootView, id);
      if (rgWallet == null) {
        break missingId;
      }

      id = R.id.spMethod;
      Spinner spMethod = ViewBindings.findChildViewById(rootView, id);
      if (spMethod == null) {
        break missingId;
      }

      id = R.id.tvAward;
      TextView tvAward = ViewBindings.findChildViewById(rootView, id);
      if (tvAward == null) {
        break missingId;
      }

      id = R.id.tvCommission;
      TextView tvCommission = ViewBindings.findChildViewById(rootView, id);
      if (tvCommission == null) {
        break missingId;
      }

      id = R.id.tvFeeHint;
      TextView tvFeeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvFeeHint == null) {
        break missingId;
      }

      id = R.id.tvPending;
      TextView tvPending = ViewBindings.findChildViewById(rootView, id);
      if (tvPending == null) {
        break missingId;
      }

      id = R.id.tvPoolFounder;
      TextView tvPoolFounder = ViewBindings.findChildViewById(rootView, id);
      if (tvPoolFounder == null) {
        break missingId;
      }

      id = R.id.tvPoolPartner;
      TextView tvPoolPartner = ViewBindings.findChildViewById(rootView, id);
      if (tvPoolPartner == null) {
        break missingId;
      }

      id = R.id.tvPoolSvip;
      TextView tvPoolSvip = ViewBindings.findChildViewById(rootView, id);
      if (tvPoolSvip == null) {
        break missingId;
      }

      id = R.id.tvReferred;
      TextView tvReferred = ViewBindings.findChildViewById(rootView, id);
      if (tvReferred == null) {
        break missingId;
      }

      id = R.id.tvSetPayPassword;
      TextView tvSetPayPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvSetPayPassword == null) {
        break missingId;
      }

      id = R.id.tvTeamTitle;
      TextView tvTeamTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamTitle == null) {
        break missingId;
      }

      id = R.id.tvTitleBadge;
      TextView tvTitleBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBadge == null) {
        break missingId;
      }

      id = R.id.tvTotalAward;
      TextView tvTotalAward = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAward == null) {
        break missingId;
      }

      id = R.id.tvTotalCommission;
      TextView tvTotalCommission = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCommission == null) {
        break missingId;
      }

      // Reached only when all 25 lookups found a view.
      return new ActivityTeamBinding((ScrollView) rootView, btnBack, btnSubmit, etAccount,
          etAmount, etName, etPayPassword, ivTitleIcon, poolGroup, rbAward, rbCommission, rgWallet,
          spMethod, tvAward, tvCommission, tvFeeHint, tvPending, tvPoolFounder, tvPoolPartner,
          tvPoolSvip, tvReferred, tvSetPayPassword, tvTeamTitle, tvTitleBadge, tvTotalAward,
          tvTotalCommission);
    }
    // getResourceName turns the numeric id back into its package:type/entry name, so a missing
    // btnBack gives a message ending in id/btnBack; an id unknown to these resources makes
    // getResourceName itself throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
