/*
 * Shows a form with a cause spinner and two free-text fields, and writes their values into an
 * outgoing JSON object. The spinner is filled by selected, which gets a map from cause names to
 * ids. The names are listed sorted after a prompt row, and toJSON maps the chosen name back to its
 * id. Until selected gets a real index and map, the spinner holds one disabled placeholder row.
 * onPause and selected share selectedItemPosition and causeList, so a later call with an equal map
 * restores the earlier row.
 */
package se.selvabex.ia.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.R;
import se.selvabex.ia.interfaces.EntryHolder;
import se.selvabex.ia.interfaces.JSONable;
import se.selvabex.ia.interfaces.TagHolder;
import se.selvabex.ia.utils.ALog;

public class ProposedSolutionFragment extends SherlockFragment implements EntryHolder, JSONable {
   
   private EditText perCause;
   private EditText perSolution;
   private Spinner cause;
   private TextView causeHeader;
   /**
    * Cause name to id; null until the first selected call with a real index, and kept when the
    * view is rebuilt.
    */
   private HashMap<String, Integer> causeList;
   private int selectedItemPosition = 0;
   
   @Override
   public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      
      // Inflated with no parent, so the spinner and text fields below come from this layout alone.
      View v = inflater.inflate(R.layout.proposed_solution_fragment, null);
      
      // Initialize cause dropdown
      cause = (Spinner) v.findViewById(R.id.cause);
      
      // The call to selected below replaces this empty adapter at once.
      ArrayAdapter<String> arrayAdapterCause = new ArrayAdapter<String>(getActivity(), R.layout.simple_text, R.id.textView1);
      arrayAdapterCause.setDropDownViewResource(R.layout.spinner_text);
      cause.setAdapter(arrayAdapterCause);
      causeHeader = (TextView) v.findViewById(R.id.cause_header);
      perCause = (EditText) v.findViewById(R.id.per_cause);
      perSolution = (EditText) v.findViewById(R.id.per_solution);
      
      // Index -1 always takes the placeholder branch, so a rebuilt view starts disabled even when
      // causeList is set; a later selected call with a real index enables it again.
      selected(-1, causeList);
      
      return v;
   }
   
   @Override
   public void onActivityCreated (Bundle savedInstanceState) {
      // The hosting activity must implement TagHolder; otherwise the ClassCastException is printed
      // and rethrown.
      try {
         ((TagHolder) getActivity()).saveTag(getTag());
      } catch (ClassCastException e) {
         e.printStackTrace();
         throw e;
      }
      super.onActivityCreated(savedInstanceState);
   }
   
   @Override
   public JSONObject toJSON (JSONObject obj, Uri insert) {
      try {
         // isEnabled is checked first, so the placeholder row is never looked up in the map; the
         // prompt row also yields ReasonId null.
         if (cause.isEnabled() && !cause.getSelectedItem().equals(getString(R.string.choose_prompt))) {
            // Looks the id up by displayed name: with {"B":5,"A":3} the rows are prompt, A, B, and
            // picking row 2 sends 5.
            obj.accumulate("ReasonId", causeList.get(cause.getSelectedItem()));

         }else {
            obj.accumulate("ReasonId", JSONObject.NULL);
         }
         obj.accumulate("InvolvedCause", perCause.getText().toString());
         obj.accumulate("InvolvedProposal", perSolution.getText().toString());
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return obj;
   }
   
   @Override
   public void setupByJSON (JSONObject objs) {
   }
   
   @Override
   public boolean needMoreData () {
      // This form never asks for more input.
      return false;
   }
   
   @Override
   public void onPause () {
      // Kept so a later selected call with the same list can restore the row; position 0 is the prompt.
      selectedItemPosition = cause.getSelectedItemPosition();
      super.onPause();
   }
   
   public void selected (int index, HashMap<String, Integer> hashMap) {
      // Before onCreateView there are no views, so the call is ignored and the map is not stored.
      if (cause == null) {
         return;
      }
      
      if (hashMap == null || index == -1) {
         causeHeader.setText(R.string.damage_cause);
         ArrayAdapter<String> arrayAdapterCause = new ArrayAdapter<String>(getActivity(), R.layout.simple_text_hint_grey, R.id.textView1);
         arrayAdapterCause.setDropDownViewResource(R.layout.spinner_text);
         
         arrayAdapterCause.clear();
         arrayAdapterCause.add("Alternativ saknas");
         
         cause.setAdapter(arrayAdapterCause);
         cause.setEnabled(false);
         return;
         
      }
      
      ALog.d("Index: " + index);
      
      // The index picks the heading and dialog prompt: 4 or 7 give one text, 1 or 2 another, and
      // any other index a third.
      switch (index) {
      case 4:
      case 7:
         causeHeader.setText(R.string.danger);
         cause.setPrompt(getString(R.string.danger));
         break;
      
      case 1:
      case 2:
         causeHeader.setText(R.string.damage_cause);
         cause.setPrompt(getString(R.string.damage_cause));
         break;
      
      default:
         causeHeader.setText(R.string.abnormalty_type);
         cause.setPrompt(getString(R.string.abnormalty_type));
         break;
      }
      
      // The row remembered in onPause belongs to the previous list; another list starts at the prompt.
      if (!hashMap.equals(causeList)) {
         selectedItemPosition = 0;
      }
      causeList = hashMap;
      cause.setEnabled(true);
      
      ArrayAdapter<String> arrayAdapterCause = new ArrayAdapter<String>(getActivity(), R.layout.simple_text, R.id.textView1);
      arrayAdapterCause.setDropDownViewResource(R.layout.spinner_text);
      ArrayList<String> list = new ArrayList<String>();
      list.addAll(hashMap.keySet());
      // Natural String order, which is case-sensitive, so uppercase names sort before lowercase
      // ones.
      Collections.sort(list);
      
      arrayAdapterCause.clear();
      // With the prompt at position 0, spinner position p shows sorted name p-1.
      arrayAdapterCause.add(getString(R.string.choose_prompt));
      // Add the sorted causes after the prompt
      for (String s : list) {
         arrayAdapterCause.add(s);
      }
      cause.setAdapter(arrayAdapterCause);
      
      // Restores the row remembered in onPause for the same list; 0 selects the prompt.
      cause.setSelection(selectedItemPosition);
      
   }
   
}
