/*
 * Replaces a stored list of units in the background. It reads the "Units" array from the first
 * JSON argument and deletes the rows at the given Uri. It then inserts one row per unit, storing
 * "UnitName" and "UnitId" under the column names the caller supplied.
 */
package se.selvabex.ia.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// parse json data in background
public class UnitStoreTask extends AsyncTask<JSONObject, Void, Void> {

	private ContentResolver contentResolver;
	private Uri insert;
	private String unitNameField;
	private String unitIdField;

	public UnitStoreTask(ContentResolver contentResolver, Uri insert, String unitNameField, String unitIdField) {
		this.contentResolver = contentResolver;
		this.insert = insert;
		this.unitNameField = unitNameField;
		this.unitIdField = unitIdField;
	}

	@Override
	protected Void doInBackground(JSONObject... result) {
		try {

			// Only the first argument is used; reading the array before deleting means a missing
			// "Units" key leaves the stored rows untouched.
			final JSONArray units = result[0].getJSONArray("Units");

			// No selection is passed, so the request covers every row at the Uri.
			contentResolver.delete(insert, null, null);
			
			for (int i = 0, size = units.length(); i < size; i++) {
				final JSONObject unit = units.getJSONObject(i);
				final ContentValues unitValues = new ContentValues();
				unitValues.put(unitNameField, unit.getString("UnitName"));
				unitValues.put(unitIdField, unit.getInt("UnitId"));
				contentResolver.insert(insert, unitValues);
			}

		} catch (JSONException e) {
			// A bad unit stops the loop, and rows inserted before it remain.
			e.printStackTrace();
		}
		return null;
	}
}
