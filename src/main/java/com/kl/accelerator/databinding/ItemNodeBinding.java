/*
 * Binds one item_node row, giving direct access to its name, info and delay TextViews under a
 * LinearLayout root. inflate expands the layout and calls bind. bind looks up tvNodeDelay,
 * tvNodeInfo and tvNodeName in that order and builds the object only if all three are found.
 */
package com.kl.accelerator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kl.accelerator.R;

public final class ItemNodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvNodeDelay;

  @NonNull
  public final TextView tvNodeInfo;

  @NonNull
  public final TextView tvNodeName;

  /**
   * Private, so every instance comes from bind with all three text views present.
   */
  private ItemNodeBinding(@NonNull LinearLayout rootView, @NonNull TextView tvNodeDelay,
      @NonNull TextView tvNodeInfo, @NonNull TextView tvNodeName) {
    this.rootView = rootView;
    this.tvNodeDelay = tvNodeDelay;
    this.tvNodeInfo = tvNodeInfo;
    this.tvNodeName = tvNodeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated row rather than the parent, because attachment is left to the addView
    // call below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_node, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNodeBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    missingId: {
      // The three lookups share id, so whichever is the first to return null decides which name
      // the exception reports.
      id = R.id.tvNodeDelay;
      TextView tvNodeDelay = ViewBindings.findChildViewById(rootView, id);
      if (tvNodeDelay == null) {
        break missingId;
      }

      id = R.id.tvNodeInfo;
      TextView tvNodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvNodeInfo == null) {
        break missingId;
      }

      id = R.id.tvNodeName;
      TextView tvNodeName = ViewBindings.findChildViewById(rootView, id);
      if (tvNodeName == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the row's top view is a LinearLayout.
      return new ItemNodeBinding((LinearLayout) rootView, tvNodeDelay, tvNodeInfo, tvNodeName);
    }
    // If tvNodeDelay and tvNodeInfo are found but tvNodeName is not, id holds R.id.tvNodeName and
    // the message gives its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
