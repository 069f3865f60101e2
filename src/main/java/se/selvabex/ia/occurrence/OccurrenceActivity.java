/*
 * Shows an occurrence report in an OccurrenceDescriptionFragment. On first creation it builds the
 * Occurrence from an EventLog in the intent and looks up the user by id. It then attaches the
 * fragment with these values, an edit flag and a view configuration. The back key, the up arrow
 * and the done button are all forwarded to that fragment.
 */
package se.selvabex.ia.occurrence;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import icepick.State;
import se.selvabex.ia.AfaActivity;
import se.selvabex.ia.R;
import se.selvabex.ia.databinding.ActivityOccurrenceBinding;
import se.selvabex.ia.fragments.OccurrenceDescriptionFragment;
import se.selvabex.ia.models.Occurrence;
import se.selvabex.ia.storage.EventLog;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;

/**
 * Activity hosting the occurrence description of an occurrence report.
 */
public class OccurrenceActivity extends AfaActivity {

  public static final String TAG = "OccurrenceActivity";

  public static final int SPECIAL_OCCURRENCE_IMPROVEMENT_SUGGESTION_ID = 11;
  public static final String INTENT_EXTRA_IS_EDITABLE = "isOccurrenceEditable";

  @State
  protected EventLog eventLog;

  protected OccurrenceDescriptionFragment mOccurrenceDescriptionFragment;

  ActivityOccurrenceBinding binding;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    binding = ActivityOccurrenceBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.bottomBar.done.setOnClickListener(this::onDoneClick);

    // Whether the shown occurrence can be edited
    boolean occurrenceEditable = getIntent().getBooleanExtra(INTENT_EXTRA_IS_EDITABLE, false);

    setSupportActionBar(binding.toolbar);
    initActionBar();

    UserModel user = null;
    Occurrence occurrence = null;

    // Extras are read only when there is no saved state. After recreation the fragment already
    // attached under the tag is reused, so the blank Occurrence and null user built here are never
    // passed on.
    if (bundle == null) {
      if (getIntent().hasExtra("event_log")) {
        eventLog = (EventLog) getIntent().getSerializableExtra("event_log");
        occurrence = new Occurrence(eventLog);
      }

      if (getIntent().hasExtra("user_id")) {
        user = UserManager.getUserModelWithId(getIntent().getStringExtra("user_id"));
      }
    }

    View container = findViewById(R.id.fragment_container);
    if (occurrence == null) {
      occurrence = new Occurrence();
    }

    if (getMFragmentManager().findFragmentByTag("OccurrenceDescFragment") instanceof OccurrenceDescriptionFragment) {
      mOccurrenceDescriptionFragment = (OccurrenceDescriptionFragment) getMFragmentManager().findFragmentByTag("OccurrenceDescFragment");
    } else {
      mOccurrenceDescriptionFragment = OccurrenceDescriptionFragment.newInstance(
          occurrence, user, occurrenceViewConfig(), occurrenceEditable);
      // commitNow attaches the fragment synchronously, so it is live before onCreate returns and
      // the forwarding methods below can use it.
      getMFragmentManager().beginTransaction()
          .replace(container.getId(), mOccurrenceDescriptionFragment, "OccurrenceDescFragment")
          .commitNow();
    }
    setProgressBarIndeterminateVisibility(false);
  }

  public UserModel getUserModel() {
    return mOccurrenceDescriptionFragment.getUserModel();
  }

  public EventLog getEventLog() {
    return eventLog;
  }

  /**
   * Initialize the activity's action bar
   */
  private ActionBar initActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    return actionBar;
  }

  @Override
  public void onBackPressed() {
    // The fragment gets the first chance at back, and a true result means it handled the press and
    // the activity stays open.
    if (mOccurrenceDescriptionFragment != null && mOccurrenceDescriptionFragment.onBackPressed()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow enabled in initActionBar goes through onBackPressed, so it acts like the back
    // key, fragment handling included.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Subclasses can override this to configure a newly created fragment. It is not consulted when
   * an existing fragment is reused.
   */
  protected OccurrenceViewConfig occurrenceViewConfig() {
    return new OccurrenceViewConfig(false, true, false);
  }

  private void onDoneClick(View view) {
    if (mOccurrenceDescriptionFragment != null) {
      mOccurrenceDescriptionFragment.onDoneClicked();
    }
  }
}
