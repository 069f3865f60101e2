/*
 * Lists rows from the content URI given as the intent data, showing one column named by an intent
 * extra. Typing restarts a cursor loader with a LIKE filter, and tapping a row returns the data
 * URI with that row's id appended. While the activity is resumed, a receiver for IS_LOADING
 * broadcasts shows a blocking spinner while loading is flagged and dismisses it when cleared;
 * because sticky broadcasts are delivered on registration, a state sent before the picker opened
 * still applies.
 */
package se.selvabex.ia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import se.selvabex.ia.utils.AfterTextChangedWatcher;
import se.selvabex.ia.utils.FlurryUtils;
import se.selvabex.ia.utils.OSVersionUtil;

public class SearchablePickerActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Action and boolean extra shared with OccurrenceActivity for the loading state.
	 */
	public static final String IS_LOADING = "is_fetching";
	public static final String IS_LOADING_FLAG = "is_fetching_boolean";
	
	private SimpleCursorAdapter adapter;
	private Uri dataURI;
	private ListView results;
	private EditText searchField;
	private String filter;
	private String bind_from;
	private BroadcastReceiver dataUpdateReceiver;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.searchable_picker);
		results = (ListView) findViewById(R.id.search_results);
		results.setFastScrollEnabled(true);
		results.setTextFilterEnabled(true);
		searchField = (EditText) findViewById(R.id.search_field);
		searchField.addTextChangedListener(new AfterTextChangedWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				filter(s);
			}
		});
		
		if (OSVersionUtil.isOldSystem()) {
			searchField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_action_search_dark),
					null, null, null);
		}

		Uri data = getIntent().getData();
		if (data != null) {
			dataURI = data;
			// bind_from is the displayed column, and also the column the loader filters and sorts
			// by.
			bind_from = getIntent().getStringExtra(getString(R.string.intent_column_for_display));
			if (bind_from == null) {
				Toast.makeText(getBaseContext(), "This activity requires a column for selection", Toast.LENGTH_LONG).show();
				finish();
			}
			String[] from = {bind_from};
			int[] to = {R.id.textView1};
			// The adapter starts without a cursor, and onLoadFinished supplies one.
			adapter = new SimpleCursorAdapter(this, R.layout.simple_text_with_paper_bg, null, from, to, 0);
			getSupportLoaderManager().initLoader(0, null, this);
			results.setAdapter(adapter);
		} else {
			Toast.makeText(getBaseContext(), "This activity requires a search URI", Toast.LENGTH_LONG).show();
			finish();
		}
		
		results.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CursorWrapper item = (CursorWrapper) adapter.getItem(position);
				Intent result = new Intent();
				// Column 0 is _id because the projection puts it first; a row with _id 12 returns
				// dataURI followed by /12.
				result.setData(Uri.withAppendedPath(dataURI, item.getInt(0) +""));
				setResult(Activity.RESULT_OK, result);
				finish();
				
			}
		});
		getSupportActionBar().hide();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// Registered in onResume and unregistered in onPause, so the spinner only follows the
		// loading state while the picker is in front.
		if (dataUpdateReceiver == null) {
			dataUpdateReceiver = new DataUpdateReceiver();
		}
		IntentFilter isLoadingReciever = new IntentFilter();
		isLoadingReciever.addAction(IS_LOADING);
		registerReceiver(dataUpdateReceiver, isLoadingReciever);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (dataUpdateReceiver != null) {
			unregisterReceiver(dataUpdateReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	protected void onStart() {
		FlurryUtils.onStartSession(this);
		super.onStart();
	}
	
	protected void onStop() {
		FlurryUtils.onEndSession(this);
		super.onStop();
	}
	
	private void filter(Editable s) {
		// Empty text clears the filter, so the restarted loader returns every row.
		if (s.toString().isEmpty()) {
			filter = null;
		} else {
			filter = s.toString();
		}
		getSupportLoaderManager().restartLoader(0, null, this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri currentUri = dataURI;
		String selection = null;
		String[] selectionArgs = null;
		if (filter != null) {
			// Input " Ab " is trimmed and gives the arguments "%ab%" and "%AB%", so a row matches
			// if it contains either the all-lowercase or the all-uppercase form.
			selection = bind_from + " LIKE ? OR " +bind_from + " LIKE ?";
			selectionArgs = new String[] {"%"+ filter.trim().toLowerCase() + "%", "%"+ filter.trim().toUpperCase() + "%"};
		}
		String[] projection = {"_id", bind_from};
		CursorLoader cursorLoader = new CursorLoader(this, currentUri, projection, selection, selectionArgs, bind_from);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
	
	private void showSpinner() {
		dialog = new ProgressDialog(this) {
			// Back closes the spinner and finishes the picker.
			public void onBackPressed() {
				this.dismiss();
				SearchablePickerActivity.this.finish();
				super.onBackPressed();
			};
		};
		dialog.setMessage(getString(R.string.loading_text));
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.show();
	}
	
	private class DataUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(IS_LOADING)) {
				boolean isLoading = intent.getBooleanExtra(IS_LOADING_FLAG, false);
				if(isLoading) {
					// Checked first so a repeated loading broadcast does not stack a second
					// dialog.
					if (dialog == null || !dialog.isShowing()) {
						showSpinner();
					}
				}
				else {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			} 
		}
	}
}
