/*
 * Drives the screen for composing a new occurrence report. On first creation a background fetch
 * loads the form's field lists behind a blocking progress dialog; setup then gives the JSON to
 * every JSONable fragment, groups reasons by occurrence type into causeList and starts a
 * unit-store task, and that task's completion checks the remembered occurrence unit. Sticky
 * IS_LOADING broadcasts tell any listening picker when this loading starts and ends. The fetched
 * JSON is retained across configuration changes, so a recreated activity calls setup directly
 * instead of fetching again. Sending checks every EntryHolder fragment, records an event row,
 * builds the post packet from the fragments and starts a posting task before finishing.
 */
package se.selvabex.ia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.adapters.OccurrenceAdapter;
import se.selvabex.ia.fragments.OccurrenceDescriptionFragment;
import se.selvabex.ia.fragments.ProposedSolutionFragment;
import se.selvabex.ia.interfaces.EntryHolder;
import se.selvabex.ia.interfaces.JSONable;
import se.selvabex.ia.network.NetworkUtilities;
import se.selvabex.ia.storage.AfaContentProvider;
import se.selvabex.ia.storage.EventLog;
import se.selvabex.ia.tasks.PostOccurrenceTask;
import se.selvabex.ia.tasks.UnitStoreTask;
import se.selvabex.ia.utils.AfaDialogs;
import se.selvabex.ia.utils.FileUtils;
import se.selvabex.ia.utils.FlurryPackage;
import se.selvabex.ia.utils.FlurryUtils;
import se.selvabex.ia.utils.OSVersionUtil;
import se.selvabex.ia.utils.UserInformationStorage;

public class OccurrenceActivity extends FragmentedTabActivity {

	/**
	 * Last result that setup fully processed, null until then; it is handed to the next instance
	 * on a configuration change, and ListFetcher reads it to decide whether loading must be ended.
	 */
	protected JSONObject jsonResult;
	private ListFetcher listFetcher;
	private ProgressDialog dialog;
	/**
	 * Keyed by OccurrenceTypeId, each map going from ReasonName to ReasonId; null until
	 * storeResult runs, and the fragment callbacks that need it do nothing while it is null.
	 */
	private SparseArray<HashMap<String, Integer>> causeList;
	private UnitStoreTask storeUnitTask;
	private View sendButton;
	/**
	 * Scratch flag written by the anonymous Executer in isTextEntered(), because an inner class
	 * cannot assign a local variable; it is reset at the start of each call.
	 */
	boolean isTextEntered = false;


	/**
	 * Given to the field fetch. Codes 500 and 1 show a toast and close the screen, 471 clears
	 * credentials and opens StartActivity with the no-permission extra, 401 clears credentials and
	 * returns to StartActivity, and 470 shows the outdated-app dialog and closes only from its
	 * button; any other code is ignored here.
	 */
	private NetworkResultReceiver resultReceiver = new NetworkResultReceiver(new Handler()) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			if (resultCode == 500) {
				Toast.makeText(getBaseContext(), R.string.server_error_user_explination, Toast.LENGTH_LONG).show();
				OccurrenceActivity.this.finish();
			}  
			else if (resultCode == 1) {
				Toast.makeText(getBaseContext(), R.string.unknown_error_msg, Toast.LENGTH_LONG).show();
				OccurrenceActivity.this.finish();
			}

			else if (resultCode == 471) {
				UserInformationStorage.removeCredentials(OccurrenceActivity.this);
				Intent intent = new Intent(OccurrenceActivity.this,StartActivity.class);
				intent.putExtra(OccurrenceActivity.this.getString(R.string.intent_no_app_permission), true);
				startActivity(intent);
				OccurrenceActivity.this.finish();
			}
			else if(resultCode == 401){
				Toast.makeText(getBaseContext(), R.string.wrong_credentials_toast, Toast.LENGTH_LONG).show();
				UserInformationStorage.removeCredentials(getBaseContext());
				Intent intent = new Intent(getBaseContext(),StartActivity.class);
				startActivity(intent);
				OccurrenceActivity.this.finish();
			} else if (resultCode == 470) {
				AlertDialog.Builder oldAppDialog = AfaDialogs.getOldAppDialog(OccurrenceActivity.this,
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						OccurrenceActivity.this.finish();
					}
				});
				oldAppDialog.show();
			}
		}

	};

	protected void onCreate(Bundle inState) {
		// Window features must be requested before any content is set, so this call comes before
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(inState);

		ActionBar supportAB = getSupportActionBar();
		supportAB.setTitle(R.string.new_occurrence);
		supportAB.setDisplayHomeAsUpEnabled(true);

		// Custom action bar view on the right: a tap shows a prompt if any tab still needs data,
		// otherwise it stores and sends the occurrence.
		sendButton = getLayoutInflater().inflate(R.layout.abs_done_button_send, null);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (requiresMoreData()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(OccurrenceActivity.this);
					builder.setMessage(R.string.prompt_fill_all_fields_occurrence);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					storeOccurrence();
				}
			}
		});
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				Gravity.RIGHT);
		supportAB.setCustomView(sendButton, layoutParams);
		supportAB.setDisplayShowCustomEnabled(true);

		setSupportProgressBarIndeterminateVisibility(false);

		// Non-null only when the activity is recreated after a configuration change, and then it
		// holds the previous jsonResult. In that branch listFetcher and storeUnitTask stay null,
		// so setup neither shows the loading dialog nor stores the units again.
		final Object lastCustomNonConfigurationInstance = getLastCustomNonConfigurationInstance();
		if (lastCustomNonConfigurationInstance != null) {
			JSONObject lastResult = (JSONObject) lastCustomNonConfigurationInstance;
			try {
				setup(lastResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			listFetcher = new ListFetcher();
			if (storeUnitTask  != null) {
				storeUnitTask.cancel(true);
			}
			// Only setup starts this task, passing it the fetch result; it writes units into
			// OCC_UNIT_CONTENT_URI using the occurrenceUnit and occ_internalId columns, and when
			// done it checks the remembered unit and clears the loading flag.
			storeUnitTask = new UnitStoreTask(getContentResolver(), AfaContentProvider.OCC_UNIT_CONTENT_URI, 
					"occurrenceUnit", "occ_internalId") {
				@Override
				protected void onPostExecute(Void result) {
					Intent intent = new Intent(SearchablePickerActivity.IS_LOADING);
					intent.putExtra(SearchablePickerActivity.IS_LOADING_FLAG, false);
					checkIfOccurrenceUnitIsValid();
					// If something is listening that could be interested in this value
					OccurrenceActivity.this.sendStickyBroadcast(intent);
					super.onPostExecute(result);
				}
			};

			// The broadcast is sticky, so a picker that registers later still receives the latest
			// loading state.
			Intent intent = new Intent(SearchablePickerActivity.IS_LOADING);
			intent.putExtra(SearchablePickerActivity.IS_LOADING_FLAG, true);

			sendStickyBroadcast(intent);
			// The fetch's onPreExecute shows the blocking dialog, and its onPostExecute calls
			// setup.
			OSVersionUtil.executeInParallel(listFetcher);
		}
	}

	/**
	 * Looks up the last used occurrence unit by name. Nothing happens when the stored value is the
	 * choose prompt; a match sends its occ_internalId to the description fragment; no match
	 * removes the stored unit and sends 0.
	 */
	private void checkIfOccurrenceUnitIsValid() {
		String lastOccurrenceUnit = UserInformationStorage.getLastOccurrenceUnit(getBaseContext());
		if (getString(R.string.choose_prompt).equals(lastOccurrenceUnit)) {
			return;
		}
		String[] projection = {"_id","occurrenceUnit",
				"occ_internalId"};
		String selection = "occurrenceUnit" +" LIKE ?";
		String[] selectionArgs = {lastOccurrenceUnit};

		Cursor query = getContentResolver().query(AfaContentProvider.OCC_UNIT_CONTENT_URI,
				projection, selection, selectionArgs,	null);
		// Stays 0 when the stored unit is no longer known
		int internalId = 0;
		try {
			if (query != null && query.moveToFirst()) {
				int index = query.getColumnIndexOrThrow("occ_internalId");
				internalId = query.getInt(index);
			} else {
				UserInformationStorage.removeLastOccurrenceUnit(getBaseContext());
			}
			setOccurrenceUnit(internalId);
		} finally {
			if (query != null) {
				query.close();
			}
		}
	}

	/**
	 * Takes effect only once causeList exists, that is, after setup has run.
	 */
	private void setOccurrenceUnit(final int internalId) {
		Executer executer = new Executer() {

			@Override
			public void eval(Fragment f) {
				if (f instanceof OccurrenceDescriptionFragment && causeList != null) {
					((OccurrenceDescriptionFragment) f).setOccurrenceUnit(internalId);
				}
			}
		};
		doOnAllFragments(executer);
	}
	
	/**
	 * Catches the Hardware-Back-Button and checks the tabs for entered text.
	 * If text has been entered, a Dialog is shown to ask the user again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only Back with a typed description is consumed; other keys, and Back with an empty
		// description, go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isTextEntered()) {
			// show Dialog
			showAreYouSureDialog();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	//Checks whether a description has been entered
	private boolean isTextEntered(){
		// Stays false if no OccurrenceDescriptionFragment is reached.
		isTextEntered = false;
		Executer executer = new Executer() {
			@Override
			public void eval(Fragment f) {
				if (f instanceof OccurrenceDescriptionFragment) {
					isTextEntered = !(((OccurrenceDescriptionFragment) f).isDescriptionEmpty());
				}
			}
		};
		doOnAllFragments(executer);
		return isTextEntered;
	}

	//Shows the Dialog
	private void showAreYouSureDialog(){	
		AfaDialogs.getAreYouSureQuitDialog(OccurrenceActivity.this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Close the dialog when the OK button is clicked, and finish the activity
				dialog.dismiss();
				OccurrenceActivity.this.finish();
			}
		}).show();
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// When this is null because no fetch finished, the next instance fetches again.
		return jsonResult;
	}

	/**
	 * storeResult runs first so that causeList exists before the fragments are set up and before
	 * the unit task calls setOccurrenceUnit. If the ReasonAndDivergenceTypes array is missing,
	 * getJSONArray throws and the rest, including the assignment to jsonResult, is skipped.
	 */
	private void setup(final JSONObject result) throws JSONException {
		JSONArray reasonAndDivergence = result.getJSONArray("ReasonAndDivergenceTypes");
		storeResult(reasonAndDivergence);
		Executer executer = new Executer() {
			@Override
			public void eval(Fragment f) {
				if (f instanceof JSONable) {
					((JSONable) f).setupByJSON(result);
				}
			}
		};
		doOnAllFragments(executer);

		// Closes the loading dialog that ListFetcher opened.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Null on a recreated instance, so the units are stored only after a fresh fetch.
		if (storeUnitTask != null) {
			OSVersionUtil.executeInParallel(storeUnitTask, result);
		}
		// Set last, so a setup that throws leaves jsonResult null and ListFetcher then ends the
		// loading broadcast itself.
		jsonResult = result;
	}

	protected void onStart() {
		FlurryUtils.onStartSession(this);
		super.onStart();
	}

	protected void onStop() {
		FlurryUtils.onEndSession(this);
		// Dismissed here so the dialog window is not left attached to a stopped activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onStop();
	}

	/**
	 * Groups reasons per type. Entries {ReasonId 7, ReasonName "Slip", OccurrenceTypeId 2} and
	 * {ReasonId 9, ReasonName "Trip", OccurrenceTypeId 2} give causeList.get(2) = {Slip=7,
	 * Trip=9}. A repeated name within one type keeps the later id, and a malformed entry stops the
	 * loop but keeps the entries already added.
	 */
	private void storeResult(final JSONArray reasonAndDivergence) {
		causeList = new SparseArray<HashMap<String, Integer>>();
		try {
			for (int i = 0; i < reasonAndDivergence.length(); i++) {
				JSONObject rNd = (JSONObject) reasonAndDivergence.get(i);
				int listId = rNd.getInt("ReasonId");
				String listName = rNd.getString("ReasonName");
				int occurenceTypeID = rNd.getInt("OccurrenceTypeId");
				if (causeList.get(occurenceTypeID) == null) {
					causeList.put(occurenceTypeID, new HashMap<String, Integer>());
				}
				causeList.get(occurenceTypeID).put(listName, listId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts an event row with success 0, builds the packet at once, starts the posting task and
	 * finishes immediately, so the post carries on after the screen closes.
	 */
	private void storeOccurrence() {
		Date d = new Date();
		EventLog eventLog = new EventLog(0, d);
		final ContentValues values = new ContentValues();
		values.put("eventLog", eventLog.toJson());
		values.put("userID", UserInformationStorage.getUserId(getBaseContext()));
		values.put("success", 0);
		values.put("internalId", 1);
		values.put("externalId", 1);
		final Uri insert = getContentResolver().insert(AfaContentProvider.EVENT_CONTENT_URI,
				values);
		// Unlike resultReceiver, this receiver has no onReceiveResult override here; it goes into
		// the FlurryPackage and to the post call.
		NetworkResultReceiver receiver = new NetworkResultReceiver(new Handler());
		final NetworkResultReceiver finalReceiver = receiver;
		FlurryPackage flurryPackage = new FlurryPackage(getString(R.string.flurry_event_occurrence_send_success),
				getString(R.string.flurry_event_occurrence_send_fail), finalReceiver);
		// The packet reads the fragments' views, so it is built here on the UI thread before the
		// activity finishes.
		final JSONObject packet = buildPostPacket(insert, values);
		PostOccurrenceTask storeTask = new PostOccurrenceTask(this, insert, flurryPackage) {

			@Override
			protected JSONObject doInBackground(Void... params) {
				return NetworkUtilities.postOccurrence(finalReceiver,
						packet, getBaseContext());
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				((AFAApplication) getApplication()).occurrencePoster = null;
			}

		};
		/* We fire and forget this task, but keep a handle to it in the application object
		 * while it is running.
		 */
		AFAApplication app = (AFAApplication) getApplication();
		app.occurrencePoster = storeTask;
		OSVersionUtil.executeInParallel(storeTask);
		finish();
	}

	/**
	 * Puts Email and EmploymentUnitId into the occurrence, lets each JSONable fragment add its
	 * fields under the event row URI, and wraps the result as {"Occurrence": {...}}. A
	 * JSONException skips the remaining steps and returns the packet as it stands.
	 */
	private JSONObject buildPostPacket(final Uri insert, final ContentValues values) {
		JSONObject packet = new JSONObject();

		try {
			final JSONObject occurrence = new JSONObject();

			occurrence.accumulate("Email", UserInformationStorage.getUserEmail(this));
			occurrence.accumulate("EmploymentUnitId",
					UserInformationStorage.getUserEmploymentUnitID(this));

			Executer executer = new Executer() {
				@Override
				public void eval(Fragment f) {
					if (f instanceof JSONable) {
						((JSONable) f).toJSON(occurrence, insert);
					}
				}
			};
			doOnAllFragments(executer);

			packet.accumulate("Occurrence", occurrence);

			// eventJson is taken before the image is attached, so the stored row holds the packet
			// without the attachment.
			values.put("eventJson", packet.toString());

			JSONObject tmp = FileUtils.addImageAttachment(
					packet, insert, getContentResolver());
			// addImageAttachment may return a replacement packet; null keeps the current one.
			if (tmp != null) {
				packet = tmp;
			}

			getContentResolver().update(insert, values, null, null);
			FlurryAgent.onEvent(getString(R.string.flurry_event_new_occurrence_send),
					getParams(occurrence, insert));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		return packet;
	}

	/**
	 * Builds the analytics parameters: has-images is TRUE when the event row has a photo URI,
	 * along with the optional-info flag and the user id as account name.
	 */
	private Map<String, String> getParams(final JSONObject packet, final Uri insert) {
		Map<String, String> ret = new HashMap<String, String>();

		Uri pictureUri = FileUtils.getPhotoUri(insert, getContentResolver());
		if (pictureUri != null) {
			String parameter = getString(R.string.flurry_parameter_has_images);
			ret.put(parameter, "TRUE");
		} else {
			ret.put(getString(R.string.flurry_parameter_has_images), "FALSE");
		}
		ret.put(getString(R.string.flurry_parameter_optional_info), containsOptionalInfo(packet));
		ret.put(getString(R.string.flurry_parameter_account_name),
				UserInformationStorage.getUserId(this));
		return ret;
	}

	/**
	 * Returns TRUE when InvolvedProposal or InvolvedCause is non-empty or ReasonId is not JSON
	 * null; for example, empty proposal and cause with ReasonId 4 give TRUE. A missing key throws,
	 * which yields FALSE even if another field is set.
	 */
	private String containsOptionalInfo(final JSONObject packet) {
		try {
			String text = packet.getString("InvolvedProposal");
			boolean containsProposal = text != null && !text.isEmpty();
			text = packet.getString("InvolvedCause");
			boolean containsCause = text != null && !text.isEmpty();
			boolean isCategorySet = packet.get("ReasonId") != JSONObject.NULL;

			return containsCause || containsProposal || isCategorySet ? "TRUE" : "FALSE";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "FALSE";
	}

	/**
	 * Scratch flag for requiresMoreData's anonymous Executer.
	 */
	private boolean needMoreData = false;

	private boolean requiresMoreData() {
		needMoreData = false;
		Executer executer = new Executer() {

			@Override
			public void eval(Fragment f) {
				if (f instanceof EntryHolder) {
					// OR-combined, so one fragment needing data is enough; the result is false
					// when no EntryHolder is reached.
					needMoreData = needMoreData || ((EntryHolder) f).needMoreData();
				}
			}

		};
		doOnAllFragments(executer);
		return needMoreData;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up follows the same confirmation rule as Back, and the call still falls through to super
		// in both cases.
		if (item.getItemId() == android.R.id.home) {
			//Check for any entered text
			if(isTextEntered()){
				//show Dialog
				showAreYouSureDialog();
			}
			else {
				finish();
			}

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void addTabs() {
		addTab(getString(R.string.beskrivning));
		addTab(getString(R.string.cause_and_solution));
	}

	@Override
	protected void setAdapter(final ViewPager viewPager) {
		OccurrenceAdapter occurrenceAdapter =
				new OccurrenceAdapter(getSupportFragmentManager());
		// Setting the limit to the page count keeps every tab's fragment alive, rather than only
		// the neighbours of the current tab.
		viewPager.setOffscreenPageLimit(occurrenceAdapter.getCount());
		viewPager.setAdapter(occurrenceAdapter);
	}

	/**
	 * index is used as an OccurrenceTypeId key, so the fragment gets that type's reason map, or
	 * null if the type had no reasons.
	 */
	public void onOccurrenceEventSelected(final int index) {
		Executer executer = new Executer() {
			@Override
			public void eval(Fragment f) {
				if (f instanceof ProposedSolutionFragment && causeList != null) {
					((ProposedSolutionFragment) f).
					selected(index, causeList.get(index));
				}
			}
		};
		doOnAllFragments(executer);
	}

	private final class ListFetcher extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// Not cancelable by touch, but Back closes the dialog and finishes the whole activity.
			dialog = new ProgressDialog(OccurrenceActivity.this) {

				public void onBackPressed() {
					this.dismiss();
					OccurrenceActivity.this.finish();
					super.onBackPressed();
				};
			};
			dialog.setMessage(getString(R.string.loading_text));
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.show();
			super.onPreExecute();

		};

		@Override
		protected JSONObject doInBackground(Void... params) {
			return NetworkUtilities.fetchOccurrenceFields(getContentResolver(),
					resultReceiver, getBaseContext());
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result leaves the form without field data.
			if (result != null) {
				try {
					setup(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Without a set-up result the unit store never runs, so loading is ended here.
			if (jsonResult == null) {
				Intent intent = new Intent(SearchablePickerActivity.IS_LOADING);
				intent.putExtra(SearchablePickerActivity.IS_LOADING_FLAG, false);
				sendStickyBroadcast(intent);
			}

		};
	}

}
