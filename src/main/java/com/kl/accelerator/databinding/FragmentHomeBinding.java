/*
 * Keeps direct references to the home screen's views so callers can use them without repeated
 * lookups. Both inflate methods expand the fragment_home layout and pass its top view to bind.
 * bind looks up eighteen child views by id in a fixed order and passes them, with the root cast to
 * ScrollView, to the private constructor. Since bind is the only caller of that constructor, every
 * returned object has all its fields set to views that were found. Otherwise bind throws an
 * exception naming the first id it could not find.
 */
package com.kl.accelerator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kl.accelerator.R;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Private, and reachable only through getRoot, which returns it as a ScrollView rather than a
   * plain View.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is final and assigned once in the constructor, so it keeps pointing at the
   * same view for the life of this object.
   */
  @NonNull
  public final ImageButton btnConnect;

  @NonNull
  public final LinearLayout nodeSelector;

  @NonNull
  public final ProgressBar pbTraffic;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvDownload;

  @NonNull
  public final TextView tvGreeting;

  @NonNull
  public final TextView tvModeDesc;

  @NonNull
  public final TextView tvModeTitle;

  @NonNull
  public final TextView tvNodeDelay;

  @NonNull
  public final TextView tvNodeName;

  @NonNull
  public final TextView tvNodeStatus;

  @NonNull
  public final TextView tvPlanExpiry;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSubInfo;

  @NonNull
  public final TextView tvSwitchMode;

  @NonNull
  public final TextView tvTrafficInfo;

  @NonNull
  public final TextView tvUpload;

  /**
   * Private so that instances can only come from bind, after every lookup has succeeded; the
   * constructor itself does no checking and only stores each argument.
   */
  private FragmentHomeBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnConnect,
      @NonNull LinearLayout nodeSelector, @NonNull ProgressBar pbTraffic,
      @NonNull TextView tvAvatar, @NonNull TextView tvBalance, @NonNull TextView tvDownload,
      @NonNull TextView tvGreeting, @NonNull TextView tvModeDesc, @NonNull TextView tvModeTitle,
      @NonNull TextView tvNodeDelay, @NonNull TextView tvNodeName, @NonNull TextView tvNodeStatus,
      @NonNull TextView tvPlanExpiry, @NonNull TextView tvStatus, @NonNull TextView tvSubInfo,
      @NonNull TextView tvSwitchMode, @NonNull TextView tvTrafficInfo, @NonNull TextView tvUpload) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.nodeSelector = nodeSelector;
    this.pbTraffic = pbTraffic;
    this.tvAvatar = tvAvatar;
    this.tvBalance = tvBalance;
    this.tvDownload = tvDownload;
    this.tvGreeting = tvGreeting;
    this.tvModeDesc = tvModeDesc;
    this.tvModeTitle = tvModeTitle;
    this.tvNodeDelay = tvNodeDelay;
    this.tvNodeName = tvNodeName;
    this.tvNodeStatus = tvNodeStatus;
    this.tvPlanExpiry = tvPlanExpiry;
    this.tvStatus = tvStatus;
    this.tvSubInfo = tvSubInfo;
    this.tvSwitchMode = tvSwitchMode;
    this.tvTrafficInfo = tvTrafficInfo;
    this.tvUpload = tvUpload;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the parent supplies no layout params for the root and
    // the caller must add it to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, because LayoutInflater.inflate returns the parent instead
    // of the new view when it attaches. Attaching separately keeps root pointing at the layout's
    // own top view, while the parent still supplies its layout params.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Returns the binding of the freshly inflated view, not of the parent, so getRoot always gives
    // back the layout's top view.
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.btnConnect;
      // ViewBindings.findChildViewById searches the root's descendants for this id and returns
      // null if none matches; id stays set to this lookup's value when the block is left.
      ImageButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.nodeSelector;
      LinearLayout nodeSelector = ViewBindings.findChildViewById(rootView, id);
      if (nodeSelector == null) {
        break missingId;
      }

      id = R.id.pbTraffic;
      ProgressBar pbTraffic = ViewBindings.findChildViewById(rootView, id);
      if (pbTraffic == null) {
        break missingId;
      }

      id = R.id.tvAvatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tvDownload;
      TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tvGreeting;
      TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvGreeting == null) {
        break missingId;
      }

      id = R.id.tvModeDesc;
      TextView tvModeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvModeDesc == null) {
        break missingId;
      }

      id = R.id.tvModeTitle;
      TextView tvModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvModeTitle == null) {
        break missingId;
      }

      id = R.id.tvNodeDelay;
      TextView tvNodeDelay = ViewBindings.findChildViewById(rootView, id);
      if (tvNodeDelay == null) {
        break missingId;
      }

      id = R.id.tvNodeName;
      TextView tvNodeName = ViewBindings.findChildViewById(rootView, id);
      if (tvNodeName == null) {
        break missingId;
      }

      id = R.id.tvNodeStatus;
      TextView tvNodeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvNodeStatus == null) {
        break missingId;
      }

      id = R.id.tvPlanExpiry;
      TextView tvPlanExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanExpiry == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvSubInfo;
      TextView tvSubInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSubInfo == null) {
        break missingId;
      }

      id = R.id.tvSwitchMode;
      TextView tvSwitchMode = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchMode == null) {
        break missingId;
      }

      id = R.id.tvTrafficInfo;
      TextView tvTrafficInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTrafficInfo == null) {
        break missingId;
      }

      id = R.id.tvUpload;
      TextView tvUpload = ViewBindings.findChildViewById(rootView, id);
      if (tvUpload == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the top view given to bind is not a ScrollView, even
      // when all eighteen children were found.
      return new FragmentHomeBinding((ScrollView) rootView, btnConnect, nodeSelector, pbTraffic,
          tvAvatar, tvBalance, tvDownload, tvGreeting, tvModeDesc, tvModeTitle, tvNodeDelay,
          tvNodeName, tvNodeStatus, tvPlanExpiry, tvStatus, tvSubInfo, tvSwitchMode, tvTrafficInfo,
          tvUpload);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, if
    // tvBalance is absent, the four earlier lookups succeed, id holds R.id.tvBalance and the
    // message names that entry; views after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
