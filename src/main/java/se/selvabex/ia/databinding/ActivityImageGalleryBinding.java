/*
 * Gives typed, final references to the image gallery screen's views: an action checkbox and text
 * input, a comment field and its wrapper, and a gallery grid, all under a ScrollView root. inflate
 * creates the views from R.layout.activity_image_gallery and passes them to bind. bind finds each
 * view by ID in a fixed order and throws for the first one that is absent; otherwise it returns a
 * binding whose fields are all set and never change afterwards.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import se.selvabex.ia.R;
import se.selvabex.ia.views.GalleryGridView;

public final class ActivityImageGalleryBinding implements ViewBinding {
  /**
   * bind casts the passed view to ScrollView, so a root of any other type fails there.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox actionCompletedCheckbox;

  @NonNull
  public final TextInputLayout actionInputLayout;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final TextInputEditText actionTextInput;

  @NonNull
  public final TextInputEditText comment;

  @NonNull
  public final LinearLayout commentWrapper;

  @NonNull
  public final GalleryGridView gridView;

  /**
   * Private, so bind is the only way to create an instance, and it checks each view first.
   */
  private ActivityImageGalleryBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox actionCompletedCheckbox, @NonNull TextInputLayout actionInputLayout,
      @NonNull LinearLayout actionLayout, @NonNull TextInputEditText actionTextInput,
      @NonNull TextInputEditText comment, @NonNull LinearLayout commentWrapper,
      @NonNull GalleryGridView gridView) {
    this.rootView = rootView;
    this.actionCompletedCheckbox = actionCompletedCheckbox;
    this.actionInputLayout = actionInputLayout;
    this.actionLayout = actionLayout;
    this.actionTextInput = actionTextInput;
    this.comment = comment;
    this.commentWrapper = commentWrapper;
    this.gridView = gridView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root gets no container layout params from its
    // layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only supplies layout params; attaching happens in the next step if
    // requested, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_image_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageGalleryBinding bind(@NonNull View rootView) {
    // Records the ID being looked up, so the error after a break can name the missing view.
    int id;
    // A lookup that returns null leaves this labeled block early; falling through to the return
    // means all seven views were found.
    missingId: {
      id = R.id.action_completed_checkbox;
      CheckBox actionCompletedCheckbox = rootView.findViewById(id);
      if (actionCompletedCheckbox == null) {
        break missingId;
      }

      id = R.id.action_input_layout;
      TextInputLayout actionInputLayout = rootView.findViewById(id);
      if (actionInputLayout == null) {
        break missingId;
      }

      id = R.id.action_layout;
      LinearLayout actionLayout = rootView.findViewById(id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.action_text_input;
      TextInputEditText actionTextInput = rootView.findViewById(id);
      if (actionTextInput == null) {
        break missingId;
      }

      id = R.id.comment;
      TextInputEditText comment = rootView.findViewById(id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.comment_wrapper;
      LinearLayout commentWrapper = rootView.findViewById(id);
      if (commentWrapper == null) {
        break missingId;
      }

      id = R.id.gridView;
      GalleryGridView gridView = rootView.findViewById(id);
      if (gridView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ScrollView.
      return new ActivityImageGalleryBinding((ScrollView) rootView, actionCompletedCheckbox,
          actionInputLayout, actionLayout, actionTextInput, comment, commentWrapper, gridView);
    }
    // Reached only through a break; the ID becomes its resource name, in package:type/name form,
    // inside the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
