/*
 * Maps activity_nodes to a binding holding its LinearLayout root and the node list. inflate
 * creates the views and bind looks up the one required child, failing with the resource name of
 * the missing id if the layout lacks it.
 */
package com.kl.accelerator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kl.accelerator.R;

/**
 * Binds the activity_nodes layout: a LinearLayout root holding the node list.
 */
public final class ActivityNodesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvNodes;

  private ActivityNodesBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvNodes) {
    this.rootView = rootView;
    this.rvNodes = rvNodes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNodesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent only supplies layout params; the root is added to
    // parent only when attachToParent is true, and bind then sees the same root.
    View root = inflater.inflate(R.layout.activity_nodes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNodesBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves the block early with id set to the view not found, so the exception
    // below can name it.
    missingId: {
      id = R.id.rvNodes;
      RecyclerView rvNodes = ViewBindings.findChildViewById(rootView, id);
      if (rvNodes == null) {
        break missingId;
      }

      return new ActivityNodesBinding((LinearLayout) rootView, rvNodes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
