/*
 * Binds the plans screen, whose LinearLayout root contains a trial section, a plan list and three
 * period tabs with their text. inflate expands fragment_plans and always passes its root to bind.
 * bind checks six ids in order: layoutTrial, rvPlans, the month, quarter and year tabs, then
 * tvTrialText. Only when every one is found does bind build an instance, so any field a caller
 * reads is non-null.
 */
package com.kl.accelerator.databinding;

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

import com.kl.accelerator.R;

public final class FragmentPlansBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutTrial;

  @NonNull
  public final RecyclerView rvPlans;

  @NonNull
  public final TextView tvTabMonth;

  @NonNull
  public final TextView tvTabQuarter;

  @NonNull
  public final TextView tvTabYear;

  @NonNull
  public final TextView tvTrialText;

  /**
   * Reached only from bind; it copies the six views and the root into final fields without any
   * further checks.
   */
  private FragmentPlansBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutTrial,
      @NonNull RecyclerView rvPlans, @NonNull TextView tvTabMonth, @NonNull TextView tvTabQuarter,
      @NonNull TextView tvTabYear, @NonNull TextView tvTrialText) {
    this.rootView = rootView;
    this.layoutTrial = layoutTrial;
    this.rvPlans = rvPlans;
    this.tvTabMonth = tvTabMonth;
    this.tvTabQuarter = tvTabQuarter;
    this.tvTabYear = tvTabYear;
    this.tvTrialText = tvTrialText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlansBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlansBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's top view, which is what bind needs; the
    // parent only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_plans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlansBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    missingId: {
      // An id found elsewhere in the hierarchy still counts, since the lookup walks the root's
      // whole subtree rather than only its direct children.
      id = R.id.layoutTrial;
      LinearLayout layoutTrial = ViewBindings.findChildViewById(rootView, id);
      if (layoutTrial == null) {
        break missingId;
      }

      id = R.id.rvPlans;
      RecyclerView rvPlans = ViewBindings.findChildViewById(rootView, id);
      if (rvPlans == null) {
        break missingId;
      }

      id = R.id.tvTabMonth;
      TextView tvTabMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvTabMonth == null) {
        break missingId;
      }

      id = R.id.tvTabQuarter;
      TextView tvTabQuarter = ViewBindings.findChildViewById(rootView, id);
      if (tvTabQuarter == null) {
        break missingId;
      }

      id = R.id.tvTabYear;
      TextView tvTabYear = ViewBindings.findChildViewById(rootView, id);
      if (tvTabYear == null) {
        break missingId;
      }

      id = R.id.tvTrialText;
      TextView tvTrialText = ViewBindings.findChildViewById(rootView, id);
      if (tvTrialText == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the view given to bind is not a
      // LinearLayout.
      return new FragmentPlansBinding((LinearLayout) rootView, layoutTrial, rvPlans, tvTabMonth,
          tvTabQuarter, tvTabYear, tvTrialText);
    }
    // If, say, the month tab was found but tvTabQuarter was not, id holds R.id.tvTabQuarter here
    // and the exception names it; the year tab and trial text are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
