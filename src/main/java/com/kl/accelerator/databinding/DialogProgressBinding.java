/*
 * Binds the dialog_progress layout: a LinearLayout root holding a ProgressBar and three TextViews,
 * exposed as public final fields. inflate builds the layout and passes its root to bind, which
 * finds the four children by id in order and throws, naming the first one missing.
 */
package com.kl.accelerator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kl.accelerator.R;

public final class DialogProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The binding stores only view references; any progress or text shown is held by these views
   * themselves.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvProgressPercent;

  @NonNull
  public final TextView tvProgressSize;

  @NonNull
  public final TextView tvProgressTitle;

  private DialogProgressBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull TextView tvProgressPercent, @NonNull TextView tvProgressSize,
      @NonNull TextView tvProgressTitle) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tvProgressPercent = tvProgressPercent;
    this.tvProgressSize = tvProgressSize;
    this.tvProgressTitle = tvProgressTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the inflated LinearLayout rather than parent. A given
    // parent still supplies layout params, and the attach done next requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.dialog_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // id tracks the lookup in progress, so after a break it names the first missing view; if
    // progressBar is absent, the other three are never searched.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvProgressPercent;
      TextView tvProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressPercent == null) {
        break missingId;
      }

      id = R.id.tvProgressSize;
      TextView tvProgressSize = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressSize == null) {
        break missingId;
      }

      id = R.id.tvProgressTitle;
      TextView tvProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails this cast with a ClassCastException.
      return new DialogProgressBinding((LinearLayout) rootView, progressBar, tvProgressPercent,
          tvProgressSize, tvProgressTitle);
    }
    // A missing tvProgressSize yields a message ending in id/tvProgressSize.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
