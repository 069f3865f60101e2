/*
 * Gives typed access to one checklist row: a LinearLayout root with a comment button, a radio
 * group with three answer buttons, a text view and an image view. The inflate methods build the
 * view tree and hand it to bind, which looks up the seven views by id in a fixed order. The first
 * lookup that returns null ends the search and throws a NullPointerException naming that id, so
 * every field of a returned binding is non-null.
 */
package se.selvabex.ia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.selvabex.ia.R;

public final class ChecklistItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addCommentBtn;

  /**
   * The answer buttons below are looked up from the root, not from this group, so their lookup
   * does not depend on where they sit under the root.
   */
  @NonNull
  public final RadioGroup checklistAnswerGroup;

  @NonNull
  public final RadioButton radioBtnNa;

  @NonNull
  public final RadioButton radioBtnNo;

  @NonNull
  public final RadioButton radioBtnYes;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final ImageView wrench;

  private ChecklistItemBinding(@NonNull LinearLayout rootView, @NonNull Button addCommentBtn,
      @NonNull RadioGroup checklistAnswerGroup, @NonNull RadioButton radioBtnNa,
      @NonNull RadioButton radioBtnNo, @NonNull RadioButton radioBtnYes,
      @NonNull TextView textView1, @NonNull ImageView wrench) {
    this.rootView = rootView;
    this.addCommentBtn = addCommentBtn;
    this.checklistAnswerGroup = checklistAnswerGroup;
    this.radioBtnNa = radioBtnNa;
    this.radioBtnNo = radioBtnNo;
    this.radioBtnYes = radioBtnYes;
    this.textView1 = textView1;
    this.wrench = wrench;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChecklistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChecklistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with false gives the row layout parameters from that parent
    // without adding it; attaching happens only through attachToParent.
    View root = inflater.inflate(R.layout.checklist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChecklistItemBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id before calling findViewById, so after a break id names exactly the view
    // that was missing.
    missingId: {
      id = R.id.add_comment_btn;
      Button addCommentBtn = rootView.findViewById(id);
      if (addCommentBtn == null) {
        break missingId;
      }

      id = R.id.checklist_answer_group;
      RadioGroup checklistAnswerGroup = rootView.findViewById(id);
      if (checklistAnswerGroup == null) {
        break missingId;
      }

      id = R.id.radio_btn_na;
      RadioButton radioBtnNa = rootView.findViewById(id);
      if (radioBtnNa == null) {
        break missingId;
      }

      id = R.id.radio_btn_no;
      RadioButton radioBtnNo = rootView.findViewById(id);
      if (radioBtnNo == null) {
        break missingId;
      }

      id = R.id.radio_btn_yes;
      RadioButton radioBtnYes = rootView.findViewById(id);
      if (radioBtnYes == null) {
        break missingId;
      }

      // ActivitySecurityObservationBinding also uses R.id.textView1; each bind searches only under
      // its own root, so the shared id does not mix up the two layouts' views.
      id = R.id.textView1;
      TextView textView1 = rootView.findViewById(id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.wrench;
      ImageView wrench = rootView.findViewById(id);
      if (wrench == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views; the cast requires a LinearLayout root.
      return new ChecklistItemBinding((LinearLayout) rootView, addCommentBtn, checklistAnswerGroup,
          radioBtnNa, radioBtnNo, radioBtnYes, textView1, wrench);
    }
    // getResourceName turns the numeric id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
