/*
 * Holds one named checklist and its items. The constructor reads only the name and id, so setup
 * must fill the items from a JSON array before use; setup also sorts them by item number. getView
 * builds one row per item whose radio buttons write the chosen answer into that item.
 * isAllValuesSet and getIndexOfItemWithoutAnswer scan those answers, and accumulateJson writes the
 * id and every item into a caller-supplied object.
 */
package se.selvabex.ia.storage;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.R;

public class Checklist {

	private String checklistName;
	private int checklistFtgId;
	private ArrayList<CheckListItem> checklistArray = new ArrayList<CheckListItem>();
	
	
	/**
	 * A missing "CheckListName" or "FtgChecklistId" throws to the caller, unlike the item
	 * constructor, which swallows its errors.
	 */
	public Checklist(JSONObject obj) throws JSONException {

		this.setChecklistName(obj.getString("CheckListName"));
		this.setChecklistFtgId(obj.getInt("FtgChecklistId"));

	}

	public ArrayList<CheckListItem> getChecklistArray() {
		return checklistArray;
	}

	/**
	 * The list is stored by reference, and the getter returns the live list, so outside changes
	 * show up here.
	 */
	public void setChecklistArray(ArrayList<CheckListItem> checklistArray) {
		this.checklistArray = checklistArray;
	}
	
	public boolean isEmpty() {
		return checklistArray.isEmpty();
	}
	
	public void clear() {
		this.checklistArray.clear();
	}
	
	public void add(CheckListItem i) {
		checklistArray.add(i);
	}
	
	public void sort() {
		// Delegates to CheckListItem.compare, giving ascending number order; Collections.sort is
		// stable, so items with the same number keep their received order.
		Collections.sort(checklistArray, new Comparator<CheckListItem>() {
			   @Override
			   public int compare(CheckListItem lhs, CheckListItem rhs) {
			       return lhs.compare(rhs);
			   };
			});
	}
	
	
	/**
	 * Takes the json-array that was received as a list of checklist items and
	 * add this to the local list. Note that this will throw out all that was
	 * previously in the list
	 * 
	 * @param checklistItems
	 *            - the list of checklist items.
	 * @throws JSONException 
	 */
	public void setup(final JSONArray checklistItems) throws JSONException {
		// Clearing first keeps repeated setup calls from stacking items. If an element throws, the
		// items added so far stay and are left unsorted.
		clear();
		for(int i=0; i < checklistItems.length(); i++) {
			// Each array element must be a JSONObject, or the cast throws ClassCastException.
			add(new CheckListItem((JSONObject) checklistItems.get(i)));
		}
		sort();
	}
	
	public JSONObject accumulateJson(JSONObject obj) throws JSONException {

		// Attachments is always sent as JSON null.
		obj.accumulate("Attachments", JSONObject.NULL);
		obj.accumulate("FtgChecklistId", getChecklistFtgId());

		JSONArray jsonArray = new JSONArray();
		for (CheckListItem i : this.getChecklistArray()) {
			jsonArray.put(i.toJson());
		}

		obj.accumulate("ChecklistItems", jsonArray);

		return obj;
	}

	public View getView(final CheckListItem cItem, LayoutInflater layoutInflater) {
		// With a null parent the layout params of the row's root element are not applied; the
		// caller attaches the row.
		RelativeLayout item = (RelativeLayout) layoutInflater.inflate(R.layout.checklist_item,
				null);
		TextView tv = item.findViewById(R.id.textView1);
		tv.setText(cItem.question);
		RadioGroup radioGroup = item.findViewById(R.id.checklist_answer_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    @Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
		        // The listener writes the answer directly into the item. Any id other than yes or
		        // no, including -1 when the group is cleared, becomes NA.
		        if (checkedId == R.id.radio_btn_yes) {
					cItem.answer = CheckListItem.ChecklistAnswer.YES;
		        } else if (checkedId == R.id.radio_btn_no) {
		        	cItem.answer = CheckListItem.ChecklistAnswer.NO;
		        } else {
		        	cItem.answer = CheckListItem.ChecklistAnswer.NA;
		        }
			}
		    });
		return item;
		
	}


/**
 * 
 * @return true if all values have been set
 */
	public boolean isAllValuesSet() {
		
		// An empty list passes, so this returns true when there are no items.
		for (CheckListItem item : getChecklistArray()) {
			if (item.answer == CheckListItem.ChecklistAnswer.NOTSET) {
				return false;
			}
		}
		return true;
	}


	public String getChecklistName() {
		return checklistName;
	}

	public void setChecklistName(String checklistName) {
		this.checklistName = checklistName;
	}

	public int getChecklistFtgId() {
		return checklistFtgId;
	}

	public void setChecklistFtgId(int checklistFtgId) {
		this.checklistFtgId = checklistFtgId;
	}
	public int getIndexOfItemWithoutAnswer() {
		// Returns the first unanswered position in the list's current order, or -1 when every item
		// is answered or the list is empty.
		for(int i=0; i<this.checklistArray.size(); i++) {
			CheckListItem c = this.checklistArray.get(i);
			if(c.answer == CheckListItem.ChecklistAnswer.NOTSET) {
				return i;
			}
		}
		return -1;
	}

	public boolean hasCommentedItem() {
		for(CheckListItem item : checklistArray) {
			// Null and empty comments both count as no comment.
			if(item.comment != null && !item.comment.isEmpty()) {
				return true;
			}
		}
		return false;
	}

}
