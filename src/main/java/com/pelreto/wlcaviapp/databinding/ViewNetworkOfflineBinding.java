/*
 * Binds the view_network_offline layout: an image, two text views, and try-again and open-settings
 * buttons inside a LinearLayout root. inflate loads the layout without attaching it, optionally
 * adds it to a parent, and passes the root to bind. bind finds all five children by ID and throws
 * NullPointerException naming the first one that is missing.
 */
package com.pelreto.wlcaviapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelreto.wlcaviapp.R;

public final class ViewNetworkOfflineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Button openSettingsButton;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final Button tryAgainButton;

  private ViewNetworkOfflineBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull Button openSettingsButton, @NonNull TextView textView, @NonNull TextView textView2,
      @NonNull Button tryAgainButton) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.openSettingsButton = openSettingsButton;
    this.textView = textView;
    this.textView2 = textView2;
    this.tryAgainButton = tryAgainButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNetworkOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    // This form has no parent, so the view is not attached and is left for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNetworkOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view. Adding root by hand afterward
    // gives the same result when attachToParent is true, while parent still shapes the layout
    // params.
    View root = inflater.inflate(R.layout.view_network_offline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNetworkOfflineBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before searching, so after a break the variable holds the ID that
    // failed. The order imageView, openSettingsButton, textView, textView2, tryAgainButton decides
    // which one is reported when several are missing.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.openSettingsButton;
      Button openSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (openSettingsButton == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tryAgainButton;
      Button tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      // Reached only when all five children were found, so the constructor receives no nulls; the
      // cast assumes the root view is a LinearLayout.
      return new ViewNetworkOfflineBinding((LinearLayout) rootView, imageView, openSettingsButton,
          textView, textView2, tryAgainButton);
    }
    // getResourceName turns the numeric ID into its package:type/name form, which makes the
    // exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
