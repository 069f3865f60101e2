/*
 * View binding for a news row, which finds the title, date and body text views inside a
 * LinearLayout root. inflate builds the layout and passes it to bind. bind looks up each view by
 * id and either returns a complete binding or throws.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

/**
 * Binding for one news_item row: a LinearLayout root with the body, date and title texts, all
 * required.
 */
public final class NewsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView newsBody;

  @NonNull
  public final TextView newsDate;

  @NonNull
  public final TextView newsTitle;

  private NewsItemBinding(@NonNull LinearLayout rootView, @NonNull TextView newsBody,
      @NonNull TextView newsDate, @NonNull TextView newsTitle) {
    this.rootView = rootView;
    this.newsBody = newsBody;
    this.newsDate = newsDate;
    this.newsTitle = newsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and attaching happens separately, so bind
    // always gets this row's own root.
    View root = inflater.inflate(R.layout.news_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsItemBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Any missing view breaks out of this block, which skips the constructor and reaches the throw
    // below.
    missingId: {
      id = R.id.news_body;
      TextView newsBody = rootView.findViewById(id);
      if (newsBody == null) {
        break missingId;
      }

      id = R.id.news_date;
      TextView newsDate = rootView.findViewById(id);
      if (newsDate == null) {
        break missingId;
      }

      id = R.id.news_title;
      TextView newsTitle = rootView.findViewById(id);
      if (newsTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new NewsItemBinding((LinearLayout) rootView, newsBody, newsDate, newsTitle);
    }
    // For example, a row without the date view reports its full resource name, in the form
    // package:id/news_date, rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
