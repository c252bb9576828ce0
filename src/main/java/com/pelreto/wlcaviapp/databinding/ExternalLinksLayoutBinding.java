/*
 * Binds the external_links_layout layout, whose LinearLayout root holds a round logo image, a
 * title, a toolbar and a web view. inflate loads the layout and passes its root to bind, which
 * finds the four children by ID in a fixed order and throws if any is absent. Every public field
 * is therefore non-null once an instance exists.
 */
package com.pelreto.wlcaviapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelreto.wlcaviapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ExternalLinksLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView imgLogo;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webView;

  private ExternalLinksLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView imgLogo, @NonNull TextView title, @NonNull Toolbar toolbar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.imgLogo = imgLogo;
    this.title = title;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExternalLinksLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the root keeps default layout params until the caller adds it
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExternalLinksLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; when attachToParent is set, the root is added explicitly after
    // inflation, and parent still supplies its layout params.
    View root = inflater.inflate(R.layout.external_links_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternalLinksLayoutBinding bind(@NonNull View rootView) {
    int id;
    // IDs are checked in the order imgLogo, title, toolbar, webView. A null result breaks out with
    // id still set, so if both title and webView are missing the message names title.
    missingId: {
      id = R.id.imgLogo;
      CircleImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the root is cast to LinearLayout, the root
      // type of this layout.
      return new ExternalLinksLayoutBinding((LinearLayout) rootView, imgLogo, title, toolbar,
          webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
