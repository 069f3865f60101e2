/*
 * Runs the screen where a user fills in and submits a checklist. onCreate wires the views and
 * starts checklistsFetcher in the background. That task loads the available checklists and selects
 * the one whose id matches the application's current checklist id. It then starts UnitStoreTask
 * with the response and, when a checklist was matched, checklistFetcher, whose items onDataChanged
 * renders. The user picks an occurrence unit in a picker activity, enters a job number, answers
 * items, may comment on them and may attach a photo. The send button checks isSubmitPossible, and
 * postChecklist stores an event row, posts it in a PostChecklistTask and slides the views out
 * before finishing. Error codes from the fetches arrive at resultReceiver, which may close the
 * activity.
 */
package se.selvabex.ia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.network.NetworkUtilities;
import se.selvabex.ia.storage.AfaContentProvider;
import se.selvabex.ia.storage.CheckListItem;
import se.selvabex.ia.storage.Checklist;
import se.selvabex.ia.storage.EventLog;
import se.selvabex.ia.tasks.PostChecklistTask;
import se.selvabex.ia.tasks.ProcessPhotoTask;
import se.selvabex.ia.tasks.UnitStoreTask;
import se.selvabex.ia.utils.AfaDialogs;
import se.selvabex.ia.utils.FileUtils;
import se.selvabex.ia.utils.FlurryPackage;
import se.selvabex.ia.utils.FlurryUtils;
import se.selvabex.ia.utils.OSVersionUtil;
import se.selvabex.ia.utils.OnAnimationEndListener;
import se.selvabex.ia.utils.UserInformationStorage;

public class ChecklistActivity extends SherlockFragmentActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so they only
     * need to be distinct from each other.
     */
    private static final int OCCURRENCE_UNIT_SELECTOR = 1240;
    private static final int PHOTO_TAKEN = 1244;
    private static final int PHOTO_CHOSEN = 1245;

    /**
     * Milliseconds between the start offsets of consecutive slide animations. It is static, so the
     * value 30 set in postChecklist stays in effect for any later instance in the same process.
     */
    private static int animationOffset = 70;

    private TextView unitButton;
    private EditText jobNumber;
    private Spinner checklistSpinner;
    /**
     * The selected checklist, or null while the prompt is selected or before one is matched. It is
     * assigned both on the background thread of checklistsFetcher and on the main thread by the
     * spinner listener.
     */
    private Checklist checklist = null;
    private TextView statusField;
    private ScrollView scrollView;
    private TextView sendButton;

    /**
     * Refilled by checklistsFetcher on a background thread and read on the main thread to build
     * the spinner and resolve selections by name.
     */
    private ArrayList<Checklist> checklists = new ArrayList<Checklist>();
    private View progressBar;

    private ImageView imageView;
    /**
     * The attached photo. When it is non-null, the photo menu gets a third "show" entry and
     * postChecklist stores its path in the event row.
     */
    private Uri imageUri;
    /**
     * Target file of a camera capture. It becomes imageUri only when the capture returns
     * RESULT_OK, and it is kept across recreation through the saved state.
     */
    private Uri tmpPhotoUri;

    private PostChecklistTask checklistPoster;
    /**
     * Id of the chosen occurrence unit, sent as OccurrenceUnitId. 0 means none is chosen, and
     * isSubmitPossible rejects it.
     */
    private int internalIdForOccUnit = 0;
    private LinearLayout checklistLayout;

    /**
     * An AsyncTask instance can run only once, so setNewChecklistFetcher replaces checklistFetcher
     * each time the checklist changes.
     */
    private AsyncTask<Void, Void, JSONObject> checklistFetcher;
    private AsyncTask<Void, Void, JSONObject> checklistsFetcher;

    private UnitStoreTask unitStoreTask;

    /**
     * Attached in postChecklist to the last out-animation, so the activity closes only after every
     * view has slid away.
     */
    private OnAnimationEndListener activityFinisher = new OnAnimationEndListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            ChecklistActivity.this.finish();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        // Restores the camera target if the activity was recreated while the camera was in front;
        // otherwise PHOTO_TAKEN would copy null into imageUri.
        if (savedInstanceState != null) {
            tmpPhotoUri = savedInstanceState.getParcelable("tmpPhotoUri");
        }

        ActionBar supportAB = getSupportActionBar();

        setContentView(R.layout.riskanalysis_activity);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        imageView = (ImageView) findViewById(R.id.chosen_image);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPhotoDialog();

            }
        });

        checklistSpinner = (Spinner) findViewById(R.id.checklist_button);

        supportAB.setTitle(R.string.new_checklist);
        supportAB.setDisplayHomeAsUpEnabled(true);

        // The send button lives in the action bar as a custom view, attached below with right
        // gravity.
        sendButton = (TextView) getLayoutInflater().inflate(R.layout.abs_done_button_send, null);
        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Submitting needs unit, job number and all answers. A checklist that isEmpty()
                // reports as empty gets a dialog instead of a post.
                if (isSubmitPossible()) {
                    if (checklist.isEmpty()) {
                        AfaDialogs.getNoChecklistDialog(ChecklistActivity.this).show();

                    }else{
                        postChecklist();
                    }


                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChecklistActivity.this);
                    builder.setMessage(R.string.prompt_fill_all_fields_checklist);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The scroll runs 300 ms after OK is pressed and is queued on
                            // checklistLayout's handler.
                            checklistLayout.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    scrollToMissingAnswer();

                                }
                            }, 300);
                            dialog.dismiss();

                        }

                        // Scrolls to the first missing input, checking in the same order as
                        // isSubmitPossible: unit, then job number, then the first unanswered item.
                        private void scrollToMissingAnswer() {
                            if (checklist != null) {
                                // Unit text still equal to the prompt means no unit has been
                                // picked. An empty job number scrolls to the bottom edge of the
                                // unit button instead.
                                if (unitButton.getText().toString().equals(getString(R.string.choose_prompt))) {
                                    scrollView.smoothScrollTo(0, unitButton.getTop());

                                } else if (jobNumber.getText().toString().isEmpty()) {
                                    scrollView.smoothScrollTo(0, unitButton.getBottom());

                                } else {
                                    // Maps the item index to a child index. The counter holds how
                                    // many non-header children come before child i, and it is
                                    // compared before the current child is counted. For children
                                    // [header, item0, item1, header, item2] and missing index 2,
                                    // the counter reaches 2 at the second header, so the view
                                    // scrolls to the header above item2. A value the counter never
                                    // reaches causes no scroll.
                                    int indexOfItemWithoutAnswer = checklist.getIndexOfItemWithoutAnswer();
                                    int checklistItem = 0;

                                    // Header views are LinearLayouts and are not counted as checklist items.
                                    for (int i = 0; i < checklistLayout.getChildCount(); i++) {
                                        View childAt = checklistLayout.getChildAt(i);

                                        if (checklistItem == indexOfItemWithoutAnswer) {
                                            // A child's top is relative to checklistLayout, so the
                                            // container's own top is added.
                                            scrollView.smoothScrollTo(0, childAt.getTop() + checklistLayout.getTop());
                                            return;

                                        }else if(!(childAt instanceof LinearLayout)){
                                            ++checklistItem;

                                        }
                                    }
                                }
                            }
                        }
                    });
                    builder.create().show();
                }
            }
        });
        supportAB.setCustomView(sendButton, new ActionBar.LayoutParams(Gravity.RIGHT));
        supportAB.setDisplayShowCustomEnabled(true);

        // The indeterminate spinner stays hidden until a photo is being processed.
        setSupportProgressBarIndeterminateVisibility(false);

        statusField = (TextView) findViewById(R.id.item_status);
        progressBar = findViewById(R.id.loading_checklist_progressbar);

        checklistLayout = (LinearLayout) findViewById(R.id.checkListContainer);
        jobNumber = (EditText) findViewById(R.id.job_number);

        unitButton = (TextView) findViewById(R.id.unit_button);
        unitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker lists rows of the occurrence unit provider and shows the
                // occurrenceUnit column. The chosen row's Uri returns under
                // OCCURRENCE_UNIT_SELECTOR.
                Intent intent = new Intent(ChecklistActivity.this, SearchablePickerActivity.class);
                intent.setData(AfaContentProvider.OCC_UNIT_CONTENT_URI);
                intent.putExtra(getString(R.string.intent_column_for_display), "occurrenceUnit");
                startActivityForResult(intent, OCCURRENCE_UNIT_SELECTOR);

            }
        });

        // Creates the first checklistFetcher so that checklistsFetcher can start it when a stored
        // current checklist is matched.
        setNewChecklistFetcher();

        checklistsFetcher = new AsyncTask<Void, Void, JSONObject>() {

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // The dialog is not cancelable, but the back key still dismisses it and finishes
                // the whole activity.
                dialog = new ProgressDialog(ChecklistActivity.this) {
                    @Override
                    public void onBackPressed() {
                        dismiss();
                        ChecklistActivity.this.finish();
                        super.onBackPressed();
                    }
                };
                dialog.setMessage(getString(R.string.loading_text));
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);
                dialog.show();
                // A sticky broadcast keeps its last value, so receivers that register later still
                // learn whether units are being stored. It is sent with true here and with false
                // when UnitStoreTask completes.
                sendUnitStoreTaskUpdate(true);
                // Any earlier unit store task is cancelled before being replaced. The new one
                // revalidates the saved unit once it completes.
                if (unitStoreTask != null) {
                    unitStoreTask.cancel(true);
                }
                unitStoreTask = new UnitStoreTask(getContentResolver(), AfaContentProvider.OCC_UNIT_CONTENT_URI,
                        "occurrenceUnit", "occ_internalId") {
                    @Override
                    protected void onPostExecute(Void result) {
                        sendUnitStoreTaskUpdate(false);
                        checkIfOccurrenceUnitIsValid();
                        super.onPostExecute(result);
                    }
                };
                super.onPreExecute();
            }

            private void sendUnitStoreTaskUpdate(boolean isLoading) {
                Intent intent = new Intent("is_fetching");
                intent.putExtra("is_fetching_boolean", isLoading);
                sendStickyBroadcast(intent);
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                // Runs off the main thread and mutates checklists and checklist here. It always
                // returns null, so onPostExecute never gets the response.
                JSONObject result = NetworkUtilities.fetchChecklists(ChecklistActivity.this, resultReceiver);
                int currentChecklistId = ((AFAApplication) getApplication()).getCurrentChecklistId();
                try {
                    if (result != null) {
                        JSONArray jsonArray = result.getJSONArray("Checklists");
                        checklists.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Checklist tmp = new Checklist(jsonArray.getJSONObject(i));
                            checklists.add(tmp);
                            // A checklist whose id equals the stored current id becomes the
                            // selection; if several match, the last one wins.
                            if (tmp.getChecklistFtgId() == currentChecklistId) {
                                checklist = tmp;
                            }
                        }
                        // The unit store task gets the whole response and runs only when the fetch
                        // returned something.
                        OSVersionUtil.executeInParallel(unitStoreTask, result);
                    }


                    // Starting checklistFetcher from this background thread makes its onPreExecute
                    // run here too, which is why that method posts its UI changes. If parsing
                    // throws, checklists may be left partly filled and no items are fetched.
                    if (checklist != null) {
                        OSVersionUtil.executeInParallel(checklistFetcher);
                    } 
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;

            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // Shown when a current checklist id was stored but none of the loaded checklists
                // carries it.
                if (checklist == null && checklists.size() > 0 &&
                        (((AFAApplication) getApplication()).getCurrentChecklistId() != 0)) {
                    Toast.makeText(ChecklistActivity.this,
                            "Checklistan är inte längre giltig, vänligen välj en ny.", Toast.LENGTH_LONG).show();
                }
                // Position 0 holds the prompt, so the checklist at index i of checklists sits at
                // spinner position i + 1.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ChecklistActivity.this, R.layout.simple_text,
                        R.id.textView1);
                arrayAdapter.setDropDownViewResource(R.layout.spinner_text);
                arrayAdapter.add((String) getString(R.string.choose_prompt));
                for (Checklist c : checklists) {
                    arrayAdapter.add(c.getChecklistName());
                }
                checklistSpinner.setAdapter(arrayAdapter);

                if (checklist != null) {
                    // Selection is by name; with duplicate names getPosition returns the first
                    // one.
                    checklistSpinner.setSelection(arrayAdapter.getPosition(checklist.getChecklistName()));
                }

                dialog.dismiss();

                super.onPostExecute(result);
            }
        };

        checklistSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The list entry is found by name, not by spinner position, so duplicate names
                // resolve to each checklist with that name in turn.
                String checklistName = (String) parentView.getSelectedItem();

                if (getString(R.string.choose_prompt).equals(checklistName)) {
                    checklistLayout.removeAllViews();
                    checklist = null;
                } else {
                    for (Checklist c : checklists) {
                        if (c.getChecklistName().equals(checklistName)) {
                            // Reacts only when the id differs from the current checklist.
                            // Re-selecting the loaded checklist after the list arrives therefore
                            // does not start a second fetch.
                            if (checklist == null || c.getChecklistFtgId() != checklist.getChecklistFtgId()) {
                                // Checklist changed.
                                checklist = c;
                                ((AFAApplication) getApplication()).setCurrentChecklistId(c.getChecklistFtgId());
                                // A fresh fetcher is needed because the old task cannot run again.
                                // A still-running older fetch finds its snapshot no longer current
                                // and discards its result.
                                setNewChecklistFetcher();
                                checklistLayout.removeAllViews();
                                OSVersionUtil.executeInParallel(checklistFetcher);
                            }
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Do nothing

            }
        });

        OSVersionUtil.executeInParallel(checklistsFetcher);
    }

    /**
     * Builds a one-shot task that downloads checklist items and applies them only if the checklist
     * is unchanged meanwhile.
     */
    private void setNewChecklistFetcher() {

        checklistFetcher = new AsyncTask<Void, Void, JSONObject>() {

            private Checklist fetchedChecklist;

            @Override
            protected void onPreExecute() {
                // Snapshot of the checklist at start, compared by reference when the result
                // arrives.
                fetchedChecklist = checklist;

                // Posted to the main thread because this onPreExecute can run on
                // checklistsFetcher's background thread.
                statusField.post(new Runnable() {

                    @Override
                    public void run() {
                        statusField.setText("Laddar...");
                        statusField.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);

                    }
                });

                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(Void... params) {

                return NetworkUtilities.fetchChecklist(ChecklistActivity.this, resultReceiver);
            }

            @Override
            protected void onPostExecute(JSONObject result) {

                // On a null result or a switched checklist nothing is applied, and the loading
                // text and progress bar stay visible.
                if (result != null && fetchedChecklist == checklist) {
                    try {
                        // The items are applied only while the checklist this fetch was started
                        // for is still the current one.
                        checklist.setup(result.getJSONArray("ChecklistItems"));
                        onDataChanged();
                        statusField.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                super.onPostExecute(result);
            }
        };
    }

    /**
     * Called once units are stored. It looks up the saved unit name: a match restores the unit id
     * and text, while no match removes the saved name. A saved value equal to the prompt is
     * skipped.
     */
    private void checkIfOccurrenceUnitIsValid() {
        String lastOccurrenceUnit = UserInformationStorage.getLastOccurrenceUnit(getBaseContext());
        if (!lastOccurrenceUnit.equals(getString(R.string.choose_prompt))) {
            String[] projection = { "_id", "occurrenceUnit", "occ_internalId" };
            String selection = "occurrenceUnit LIKE ?";
            String[] selectionArgs = { lastOccurrenceUnit };

            Cursor query = getContentResolver().query(AfaContentProvider.OCC_UNIT_CONTENT_URI, projection, selection,
                    selectionArgs, null);
            try {
                // Only the first matching row is used.
                if (query != null && query.moveToFirst()) {
                    int internalId = query.getColumnIndexOrThrow("occ_internalId");
                    internalIdForOccUnit = query.getInt(internalId);
                    unitButton.setText(lastOccurrenceUnit);
                } else {
                    UserInformationStorage.removeLastOccurrenceUnit(getBaseContext());
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();

            } finally {
                if (query != null) {
                    query.close();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the unit text on every resume, including after the picker returns.
        updateUnitField();
        super.onResume();
    }

    /**
     * Should always be running in main thread.
     */
    private void updateUnitField() {
        unitButton.setText(UserInformationStorage.getLastOccurrenceUnit(getBaseContext()));

        if (unitButton.getText().toString().equals(getString(R.string.choose_prompt))) {
            internalIdForOccUnit = 0;
        }
    }

    /**
     * Built in a field initializer, so its Handler belongs to the main thread and results arrive
     * there. Codes 500 and 1 toast and finish. 471 and 401 clear credentials and open
     * StartActivity, with 471 adding the no-permission flag. 470 shows a dialog, and other codes
     * are ignored.
     */
    private NetworkResultReceiver resultReceiver = new NetworkResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (resultCode == 500) {
                Toast.makeText(getBaseContext(), R.string.server_error_user_explination, Toast.LENGTH_LONG).show();
                ChecklistActivity.this.finish();

            } else if (resultCode == 1) {
                Toast.makeText(getBaseContext(), R.string.unknown_error_msg, Toast.LENGTH_LONG).show();
                ChecklistActivity.this.finish();

            } else if (resultCode == 471) {
                UserInformationStorage.removeCredentials(ChecklistActivity.this);

                Intent intent = new Intent(ChecklistActivity.this, StartActivity.class);
                intent.putExtra(getString(R.string.intent_no_app_permission), true);
                startActivity(intent);

                ChecklistActivity.this.finish();

            } else if (resultCode == 401) {
                Toast.makeText(getBaseContext(), R.string.wrong_credentials_toast, Toast.LENGTH_LONG).show();
                UserInformationStorage.removeCredentials(getBaseContext());

                Intent intent = new Intent(getBaseContext(), StartActivity.class);
                startActivity(intent);

                ChecklistActivity.this.finish();

            } else if (resultCode == 470) {
                // The activity stays open until the dialog's button is pressed.
                AlertDialog.Builder oldAppDialog = AfaDialogs.getOldAppDialog(ChecklistActivity.this,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ChecklistActivity.this.finish();
                            }
                        });
                oldAppDialog.show();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up navigation just finishes; the item is still passed to super.
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from the checklist's items, inserting group headers and sliding each view
     * in slightly after the previous one.
     */
    private void onDataChanged() {

        LayoutInflater layoutInflater = getLayoutInflater();

        checklistLayout.removeAllViews();

        long offsetTime = 0;
        String previousHeader = null;

        for (final CheckListItem cItem : checklist.getChecklistArray()) {
            final String header = cItem.group;

            // See shouldAddHeader: only a shown header updates previousHeader.
            if (shouldAddHeader(previousHeader, header)) {
                LinearLayout headerChild = (LinearLayout) layoutInflater.inflate(R.layout.small_header, null);
                TextView tvHeader = (TextView) headerChild.findViewById(R.id.small_label_header);
                tvHeader.setText(header);

                checklistLayout.addView(headerChild);
                Animation inAnimation = getInAnimation(offsetTime);
                offsetTime += animationOffset;
                headerChild.startAnimation(inAnimation);
                previousHeader = header;
            }

            final View commentBtn;
            // The item view comes from the checklist and must contain add_comment_btn.
            final View lastView = checklist.getView(cItem, layoutInflater);

            commentBtn = lastView.findViewById(R.id.add_comment_btn);

            // The icon marks whether the item already has a non-empty comment.
            if (cItem.comment != null && cItem.comment.length() > 0) {
                commentBtn.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.list_comment_icon_checked));
            } else {
                commentBtn.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.list_comment_icon));
            }

            commentBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog commentDialog = AfaDialogs.getCommentDialog(ChecklistActivity.this, cItem.comment,
                            new AfaDialogs.OnCommentListener() {

                                @Override
                                public void comment(String comment) {
                                    handleComment(cItem, commentBtn, comment);

                                }
                            });

                    // The dialog window asks for the keyboard, while the activity window is set to
                    // keep it hidden and the job number drops focus.
                    commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    commentDialog.show();
                    jobNumber.clearFocus();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });

            checklistLayout.addView(lastView);
            // Offsets grow by animationOffset per view: with 70 ms, a header starts at 0, the next
            // item at 70 and the one after at 140.
            Animation inAnimation = getInAnimation(offsetTime);
            offsetTime += animationOffset;
            lastView.startAnimation(inAnimation);
        }
    }

    /**
     * Stores the dialog's comment on the item; null or empty text switches the icon back to the
     * unchecked one.
     */
    private void handleComment(final CheckListItem cItem, final View commentBtn, String comment) {
        cItem.comment = comment;

        if(comment != null && comment.length() > 0){
            commentBtn.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.list_comment_icon_checked));
        }else{
            commentBtn.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.list_comment_icon));
        }
    }

    /**
     * Slides in from the left after the given delay in milliseconds.
     */
    private Animation getInAnimation(long offsetTime) {
        Animation makeInAnimation = AnimationUtils.makeInAnimation(this, true);
        makeInAnimation.setStartOffset(offsetTime);
        return makeInAnimation;
    }

    /**
     * The first item always gets a header, even for the undefined group. After that, the undefined
     * group never does, and another group only does when it differs from the last shown header.
     * For groups A, undefined, A, only the first A gets a header.
     */
    private boolean shouldAddHeader(String previousHeader, String header) {
        return previousHeader == null
                || (!header.equals(getString(R.string.undefined_group)) && !previousHeader.equals(header));
    }

    /**
     * Records the send locally, posts it in the background, then animates the list out and
     * finishes.
     */
    private void postChecklist() {

        EventLog eventLog = new EventLog(1, new Date());

        // The row is inserted with success 0 before anything is sent. The task later writes the
        // full JSON into it through the returned Uri.
        ContentValues values = new ContentValues();

        values.put("eventLog", eventLog.toJson());
        values.put("userID", UserInformationStorage.getUserId(getBaseContext()));
        values.put("success", 0);
        values.put("externalId", 1);
        values.put("internalId", 1);

        HashMap<String, String> params = new HashMap<String, String>();
        if (imageUri != null) {
            params.put(getString(R.string.flurry_parameter_has_images), "TRUE");
            values.put("eventImageUri", imageUri.getPath());
        } else {
            params.put(getString(R.string.flurry_parameter_has_images), "FALSE");
        }

        params.put(getString(R.string.flurry_parameter_has_comments), checklist.hasCommentedItem() ? "TRUE" : "FALSE");

        // The insert Uri identifies this event for PostChecklistTask, FileUtils.addImage and the
        // later update.
        final Uri insert = getContentResolver().insert(AfaContentProvider.EVENT_CONTENT_URI, values);

        // A separate receiver, so error codes from the post do not reach the activity's own
        // finish-or-redirect handling.
        final NetworkResultReceiver receiver = new NetworkResultReceiver(new Handler());

        final FlurryPackage flurryPackage = new FlurryPackage(
                getString(R.string.flurry_event_new_checklist_sent_success),
                getString(R.string.flurry_event_new_checklist_sent_fail), receiver);

        params.put(getString(R.string.flurry_parameter_account_name), UserInformationStorage.getUserId(this));
        FlurryAgent.onEvent(getString(R.string.flurry_event_new_checklist_send), params);

        // The application keeps a reference in checklistPoster while the task runs, and
        // onPostExecute clears it. Fields such as jobNumber and checklist are read on the
        // background thread.
        checklistPoster = new PostChecklistTask(this, insert, flurryPackage) {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject object = null;
                try {
                    JSONObject postJson = new JSONObject();

                    // accumulate on a fresh object stores each key as a plain value.
                    postJson.accumulate("OccurrenceUnitId", internalIdForOccUnit);
                    postJson.accumulate("ChecklistObject", jobNumber.getText().toString());
                    postJson.accumulate("Name", UserInformationStorage.getUserName(getBaseContext()));

                    // The checklist adds its own data and returns the object to continue with.
                    postJson = checklist.accumulateJson(postJson);

                    // Attachments are built from the inserted row, which carries eventImageUri
                    // only when a photo was attached.
                    JSONArray tmp = FileUtils.addImage(insert, getContentResolver());
                    if (tmp != null) {
                        postJson.put("Attachments", tmp);
                    }

                    // The full request is saved in the row before the network call.
                    ContentValues values = new ContentValues();
                    values.put("eventJson", postJson.toString());
                    getContentResolver().update(insert, values, null, null);

                    // Stays null if JSON building or image reading throws; that null goes to
                    // PostChecklistTask's onPostExecute.
                    object = NetworkUtilities.postChecklist(getBaseContext(), receiver, postJson);

                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return object;

            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                ((AFAApplication) getApplication()).checklistPoster = null;
            }
        };

        OSVersionUtil.executeInParallel(checklistPoster);
        ((AFAApplication) getApplication()).checklistPoster = checklistPoster;

        long animationDelay = 0;
        // Halves the stagger for the exit animation.
        animationOffset = 30;

        Animation makeOutAnimation = null;
        // Each child slides out over 200 ms and stays hidden through fillAfter. With three
        // children the offsets are 0, 30 and 60, so the last ends at 260 ms.
        for (int i = 0; i < checklistLayout.getChildCount(); i++) {
            View childAt = checklistLayout.getChildAt(i);
            if (childAt != null) {
                makeOutAnimation = AnimationUtils.makeOutAnimation(this, true);
                makeOutAnimation.setFillAfter(true);
                makeOutAnimation.setDuration(200);
                makeOutAnimation.setStartOffset(animationDelay);
                animationDelay += animationOffset;
                childAt.startAnimation(makeOutAnimation);
            }
        }

        // The last animation to run finishes the activity.
        if (makeOutAnimation != null) {
            // With no children no listener is set and the activity does not finish here.
            makeOutAnimation.setAnimationListener(activityFinisher);
        }

    }

    /**
     * True only when a unit is shown and has a non-zero id, the job number is non-empty, and a
     * checklist reports all values set.
     */
    private boolean isSubmitPossible() {

        boolean emptyJobNumber = jobNumber.getText().toString().isEmpty();
        boolean equalsChoosePrompt = unitButton.getText().toString().equals(getString(R.string.choose_prompt));
        boolean unitIdNotSet = internalIdForOccUnit == 0;
        boolean valuesMissing = checklist == null || !checklist.isAllValuesSet();

        return !equalsChoosePrompt && !unitIdNotSet && !emptyJobNumber && !valuesMissing;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target across recreation; onCreate reads it back.
        outState.putParcelable("tmpPhotoUri", tmpPhotoUri);
    }

    @Override
    protected void onStart() {
        // The Flurry session follows the visible lifetime of the activity.
        FlurryUtils.onStartSession(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryUtils.onEndSession(this);
        super.onStop();
    }

    /**
     * The third entry exists only when a photo is attached, so index 2 never arrives without
     * imageUri.
     */
    private void showPhotoDialog() {

        if (imageUri == null) {
            CharSequence[] items = { getString(R.string.take_photo), getString(R.string.choose_photo) };
            showPhotoDialog(items);

        } else {
            CharSequence[] items = { getString(R.string.take_photo), getString(R.string.choose_photo),
                    getString(R.string.show_photo) };
            showPhotoDialog(items);

        }
    }

    private void showPhotoDialog(CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChecklistActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    takePhoto();

                } else if (item == 1) {
                    pickPhoto();

                } else {
                    showPhoto();
                }
            }
        }).setCancelable(true).create().show();
    }

    private void takePhoto() {
        try {
            // The target file is created before the camera starts; if that fails, an error dialog
            // is shown and nothing is launched.
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

            File photo = FileUtils.createTemporaryImageFile();
            if (photo == null) {
                failDialog("Okänt fel");
                return;
            }
            // The camera writes to this file. Its Uri is also kept in tmpPhotoUri, and in the
            // saved instance state, because the result Intent need not carry it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            tmpPhotoUri = Uri.fromFile(photo);
            FlurryAgent.onEvent(getString(R.string.flurry_event_new_occurrence_take_photo));
            startActivityForResult(intent, PHOTO_TAKEN);

        } catch (ActivityNotFoundException e) {
            failDialog(getString(R.string.image_could_not_be_taken));
        }
    }

    private void pickPhoto() {
        try {
            Intent intent = new Intent();
            // Any image type from any app that handles GET_CONTENT.
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            FlurryAgent.onEvent(getString(R.string.flurry_event_new_occurrence_pick_photo));
            startActivityForResult(intent, PHOTO_CHOSEN);

        } catch (ActivityNotFoundException e) {
            failDialog(getString(R.string.could_not_fetch_images));
        }
    }

    private void showPhoto() {

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The type is declared as PNG whatever the file's actual format.
            intent.setDataAndType(imageUri, "image/png");
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            failDialog(getString(R.string.image_could_not_be_shown));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled. A cancelled capture leaves imageUri unchanged, and other
        // results go to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case OCCURRENCE_UNIT_SELECTOR:
                int columnIndex;

                String[] projection = { "_id", "occurrenceUnit", "occ_internalId" };
                // The picker returns the Uri of the chosen unit row.
                Cursor query = getContentResolver().query(data.getData(), projection, null, null, null);
                try {
                    if (query != null && query.moveToFirst()) {
                        columnIndex = query.getColumnIndexOrThrow("occurrenceUnit");
                        String text = query.getString(columnIndex);
                        columnIndex = query.getColumnIndexOrThrow("occ_internalId");

                        internalIdForOccUnit = query.getInt(columnIndex);
                        UserInformationStorage.setLastOccurrenceUnit(getBaseContext(), text);

                        // Reads the name just saved back into the button; the id stays because the
                        // text is no longer the prompt.
                        updateUnitField();

                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    if (query != null) {
                        query.close();
                    }
                }
                return;
            case PHOTO_TAKEN:
                // The camera wrote to tmpPhotoUri; the result Intent is not used.
                imageUri = tmpPhotoUri;
                processPhotoUpdate(imageUri);

                // Asks the media scanner to index the new file.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = imageUri;
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
                return;
            case PHOTO_CHOSEN:
                if (data.getData() != null) {

                    Uri selectedImageUri = data.getData();

                    // Uses a file Uri when a filesystem path can be resolved, otherwise the
                    // returned content Uri.
                    String selectedImagePath = FileUtils.getPath(ChecklistActivity.this, selectedImageUri);

                    Uri uriToImage;
                    if (selectedImagePath != null) {
                        uriToImage = Uri.fromFile(new File(selectedImagePath));
                    } else {
                        uriToImage = data.getData();
                    }

                    imageUri = uriToImage;
                    processPhotoUpdate(imageUri);
                }
                return;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads a preview in the background. Both sides are 64 dp doubled, so at density 2.0 64 dp is
     * 128 px and the bounds are 256 by 256. A failed load clears imageUri, so no image is posted
     * and "show photo" disappears.
     */
    private void processPhotoUpdate(Uri tempFile) {
        ProcessPhotoTask task = new ProcessPhotoTask() {
            @Override
            protected void onPreExecute() {
                setSupportProgressBarIndeterminateVisibility(true);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Bitmap result) {

                if (result != null) {
                    imageView.setImageBitmap(result);
                } else {
                    failDialog(getString(R.string.could_not_fetch_image));
                    imageUri = null;
                }
                setSupportProgressBarIndeterminateVisibility(false);
            }
        };

        task.setContentResolver(getContentResolver());

        int ht_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources()
                .getDisplayMetrics());
        int wt_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources()
                .getDisplayMetrics());

        task.setTargetBounds(wt_px*2, ht_px*2);

        OSVersionUtil.executeInParallel(task, tempFile);
    }

    /**
     * Shared error dialog with a fixed title, the given message and a single OK button.
     */
    private void failDialog(String message) {
        new AlertDialog.Builder(ChecklistActivity.this).setTitle(R.string.unexpected_error)
                .setMessage(message).setPositiveButton("OK", null).create().show();
    }
}
