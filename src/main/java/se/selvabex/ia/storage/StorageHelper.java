/*
 * Defines the SQLite schema for local storage and offers static helpers that read and write it.
 * The tables hold events, occurrence units, employment units, employment types, cached checklists,
 * checklist-to-unit links and cached JSON. The static helpers never use this helper's own database
 * directly: they go through the ContentResolver with AfaContentProvider URIs. Most data is scoped
 * per user by the USER_ID column, and the persist methods replace a user's list by deleting it
 * before bulk inserting. The occurrence methods insert an event row with PENDING status, hand the
 * JSON and the row Uri to EventRepository, and log FlurryAgent events.
 */
package se.selvabex.ia.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.models.Checklist;
import se.selvabex.ia.models.NameIDPair;
import se.selvabex.ia.models.Occurrence;
import se.selvabex.ia.models.Unit;
import se.selvabex.ia.network.NetworkResultReceiver;
import se.selvabex.ia.tasks.EventRepository;
import se.selvabex.ia.user.UserModel;
import se.selvabex.ia.utils.FlurryPackage;

import timber.log.Timber;

/**
 * Opens and migrates the storage database. It also holds every table and column name that the
 * content provider and the static helpers share.
 */
public class StorageHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "afa_storage.db";
    /**
     * onUpgrade has one guarded block per step up to this value, so raising it needs a matching
     * block there.
     */
    private static final int DATABASE_VERSION = 4;
    //Events

    public static final String TABLE_EVENTS = "events";
    /**
     * ROW_ID and EVENT_ID both resolve to BaseColumns._ID, so either name addresses the same "_id"
     * primary key.
     */
    public static final String ROW_ID = BaseColumns._ID;
    public static final String EVENT_ID = BaseColumns._ID;
    public static final String EVENT_JSON = "eventJson";
    public static final String EXTERNAL_ID = "externalId";
    public static final String INTERNAL_ID = "internalId";
    public static final String USER_ID = "userID";
    /**
     * The column is named "success", but the code shown writes PENDING into it when an event row
     * is first inserted.
     */
    public static final String STATUS_FLAG = "success";
    public static final String STATUS_ID = "statusId";
    public static final String STATUS_TEXT = "statusText";
    public static final String STATUS_IS_OVERDUE = "statusIsOverdue";
    public static final String TIME_STAMP = "created_at";
    public static final String COLUMN_EVENT = "eventLog";
    public static final String STATE = "state";
    @Deprecated
    public static final String EVENT_IMAGE_URI = "eventImageUri";


    /**
     * The columns after EXTERNAL_ID are nullable. On databases upgraded from below version 3, the
     * four status and state columns are added by ALTER TABLE in onUpgrade, not by this statement.
     */
    private static final String DATABASE_EVENTS = "create table " + TABLE_EVENTS + "("
            + EVENT_ID + " integer primary key autoincrement, "
            + USER_ID + " text not null, "
            + COLUMN_EVENT + " text not null,"
            + STATUS_FLAG + " integer not null, "
            + INTERNAL_ID + " integer not null, "
            + EXTERNAL_ID + " text not null, "
            + EVENT_JSON + " text, "
            + STATUS_ID + " integer ,"
            + STATUS_TEXT + " text ,"
            + STATUS_IS_OVERDUE + " integer ,"
            + STATE + " integer ,"
            + EVENT_IMAGE_URI + " text" +
            ");";

    //OccurrenceUnits
    public static final String TABLE_OCCURRENCE_UNIT = "occurrenceUnits";
    public static final String OCCURRENCE_UNIT_ID = BaseColumns._ID;
    public static final String OCCURRENCE_UNIT_NAME = "occurrenceUnit";
    public static final String OCCURRENCE_UNIT_INTERNAL_ID = "occ_internalId";
    public static final String OCCURRENCE_UNIT_PARENT_ID = "occ_internalId_parent";
    public static final String OCCURRENCE_UNIT_RECORDABLE = "occurrence_unit_recordable";

    /**
     * Unlike the employment unit table, occurrence units also carry status and state columns.
     * USER_ID keeps each user's unit list separate.
     */
    private static final String DATABASE_OCCURRENCE_UNIT = "create table " + TABLE_OCCURRENCE_UNIT + "("
            + OCCURRENCE_UNIT_ID + " integer primary key autoincrement, "
            + OCCURRENCE_UNIT_NAME + " text not null,"
            + OCCURRENCE_UNIT_INTERNAL_ID + " integer not null,"
            + OCCURRENCE_UNIT_PARENT_ID + " integer not null,"
            + USER_ID + " text not null,"
            + OCCURRENCE_UNIT_RECORDABLE + " integer not null, "
            + STATUS_ID + " integer,"
            + STATUS_TEXT + " text,"
            + STATUS_IS_OVERDUE + " integer,"
            + STATE + " integer"
            + ");";

    //EmploymentUnits
    public static final String TABLE_EMPLOYMENT_UNIT = "employmentUnits";
    public static final String EMPLOYMENT_UNIT_ID = BaseColumns._ID;
    public static final String EMPLOYMENT_UNIT_NAME = "employmentUnit";
    public static final String EMPLOYMENT_UNIT_INTERNAL_ID = "emp_internalId";
    public static final String EMPLOYMENT_UNIT_PARENT_ID = "emp_internalId_parent";
    public static final String EMPLOYMENT_UNIT_RECORDABLE = "employment_unit_recordable";

    private static final String DATABASE_EMPLOYMENT_UNIT = "create table " + TABLE_EMPLOYMENT_UNIT + "("
            + EMPLOYMENT_UNIT_ID + " integer primary key autoincrement, "
            + EMPLOYMENT_UNIT_NAME + " text not null,"
            + EMPLOYMENT_UNIT_INTERNAL_ID + " integer not null,"
            + EMPLOYMENT_UNIT_PARENT_ID + " integer not null,"
            + USER_ID + " text not null,"
            + EMPLOYMENT_UNIT_RECORDABLE + " integer not null"
            + ");";

    //EmploymentTypes
    public static final String TABLE_EMPLOYMENT_TYPE = "employmentTypes";
    public static final String EMPLOYMENT_TYPE_ID = BaseColumns._ID;
    public static final String EMPLOYMENT_TYPE_NAME = "employmentType";
    public static final String EMPLOYMENT_TYPE_INTERNAL_ID = "emp_type_internalId";

    private static final String DATABASE_EMPLOYMENT_TYPE = "create table " + TABLE_EMPLOYMENT_TYPE + "("
            + EMPLOYMENT_TYPE_ID + " integer primary key autoincrement, "
            + EMPLOYMENT_TYPE_NAME + " text not null,"
            + EMPLOYMENT_TYPE_INTERNAL_ID + " integer not null,"
            + USER_ID + " text not null"
            + ");";

    //Checklist cache
    public static final String TABLE_CHECKLIST_CACHE = "checkListCache";
    public static final String CHECKLIST_ID = "checkListId";
    public static final String CHECKLIST_JSON = "checkListJson";
    public static final String CHECKLIST_ITEMS_JSON = "checkListItemsJson";

    //Link from checklist to unitInternalId
    public static final String TABLE_CHECKLIST_UNIT_LINK = "checkListsForUnits";
    public static final String CHECKLIST_UNIT_ID = "checkListUnitId";

    //Json cache
    public static final String TABLE_JSON_CACHE = "JsonCache";
    public static final String JSON_UNIQUE_ID = "jsonUniqueId";
    public static final String JSON_CACHE_JSON = "JsonString";

    //EventStates

    public static final int PENDING = 0;
    /**
     * PENDING is the value the store methods write to STATUS_FLAG on insert.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    public static final int PARTIAL_SUCCESS = 3;
    public static final int EDITABLE = 4;

    /**
     * ON CONFLICT REPLACE makes a second insert for the same user and checklist id delete the old
     * row and insert the new one. A cache write therefore acts as an upsert and gets a fresh
     * created_at default.
     */
    public static final String CREATE_CHECKLIST_CACHE_TABLE = "create table " + TABLE_CHECKLIST_CACHE + "("
            + ROW_ID + " integer primary key autoincrement, "
            + TIME_STAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
            + USER_ID + " text not null, "
            + CHECKLIST_ID + " text not null,"
            + CHECKLIST_JSON + " text, "
            + CHECKLIST_ITEMS_JSON + " text, " +
            "UNIQUE (" + USER_ID + "," + CHECKLIST_ID + ") ON CONFLICT REPLACE);";

    /**
     * Unique on (unit, checklist) with REPLACE, so inserting an existing pair again replaces it
     * instead of duplicating it. This table has no USER_ID column.
     */
    public static final String CREATE_CHECKLIST_UNIT_LINK_TABLE = "create table " + TABLE_CHECKLIST_UNIT_LINK + "("
            + ROW_ID + " integer primary key autoincrement, "
            + TIME_STAMP + " datetime default CURRENT_TIMESTAMP, "
            + CHECKLIST_ID + " text not null, "
            + CHECKLIST_UNIT_ID + " text not null, " +
            "UNIQUE (" + CHECKLIST_UNIT_ID + "," + CHECKLIST_ID + ") ON CONFLICT REPLACE);";

    /**
     * Unique per user and JSON id: the same id cached for two users gives two rows, while the same
     * user and id gives one replaced row.
     */
    public static final String CREATE_JSON_CACHE_TABLE = "create table " + TABLE_JSON_CACHE + "("
            + ROW_ID + " integer primary key autoincrement, "
            + TIME_STAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
            + USER_ID + " text not null, "
            + JSON_UNIQUE_ID + " text not null,"
            + JSON_CACHE_JSON + " text,  " +
            "UNIQUE (" + USER_ID + "," + JSON_UNIQUE_ID + ") ON CONFLICT REPLACE);";


    /**
     * SQLiteOpenHelper opens the file lazily, and onCreate or onUpgrade runs on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public StorageHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds all seven tables at the current version on a fresh install, where onUpgrade is not
     * called.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_EVENTS);
        db.execSQL(DATABASE_OCCURRENCE_UNIT);
        db.execSQL(DATABASE_EMPLOYMENT_UNIT);
        db.execSQL(DATABASE_EMPLOYMENT_TYPE);
        db.execSQL(CREATE_CHECKLIST_CACHE_TABLE);
        db.execSQL(CREATE_CHECKLIST_UNIT_LINK_TABLE);
        db.execSQL(CREATE_JSON_CACHE_TABLE);
    }

    /**
     * Each block is guarded by old < N <= new, so a jump across several versions runs every step
     * in order. Example: old 1 to new 4 runs the version-1 branch, the drop and recreate block,
     * and then the link table creation. Old 2 to new 4 skips the version-1 branch but runs the
     * rest.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 3 && newVersion >= 3) {

            // Only version 1 lacked the checklist cache. The JsonCache made here with the older
            // layout is dropped and recreated below with CREATE_JSON_CACHE_TABLE, so its
            // uniqueness ends up on user plus id.
            if (oldVersion == 1) {
                db.execSQL(CREATE_CHECKLIST_CACHE_TABLE);
                // Older JsonCache layout, unique on the json id only
                db.execSQL("create table " + TABLE_JSON_CACHE + "("
                        + ROW_ID + " integer primary key autoincrement, "
                        + TIME_STAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
                        + USER_ID + " text not null, "
                        + JSON_UNIQUE_ID + " text not null unique,"
                        + JSON_CACHE_JSON + " text,  " +
                        "UNIQUE (" + JSON_UNIQUE_ID + ") ON CONFLICT REPLACE);");
            }

            //Drop and recreate the tables containing units for upgrade from 1 or 2.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMPLOYMENT_UNIT);
            db.execSQL(DATABASE_EMPLOYMENT_UNIT);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_OCCURRENCE_UNIT);
            db.execSQL(DATABASE_OCCURRENCE_UNIT);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMPLOYMENT_TYPE);
            db.execSQL(DATABASE_EMPLOYMENT_TYPE);

            // Dropping JsonCache discards any cached JSON strings; they are not copied across.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_JSON_CACHE);
            db.execSQL(CREATE_JSON_CACHE_TABLE);

            // ALTER TABLE keeps the existing event rows. Their new status and state columns read
            // as null until written.
            db.execSQL("ALTER TABLE " + TABLE_EVENTS + " ADD COLUMN " + STATUS_ID + " integer");
            db.execSQL("ALTER TABLE " + TABLE_EVENTS + " ADD COLUMN " + STATUS_TEXT + " text");
            db.execSQL("ALTER TABLE " + TABLE_EVENTS + " ADD COLUMN " + STATUS_IS_OVERDUE + " integer");
            db.execSQL("ALTER TABLE " + TABLE_EVENTS + " ADD COLUMN " + STATE + " integer");
        }

        // The checklist-to-unit link table first appears at version 4, so any database older than
        // that gets it here.
        if (oldVersion < 4 && newVersion >= 4) {
            db.execSQL(CREATE_CHECKLIST_UNIT_LINK_TABLE);
        }
    }

    /**
     * Queries through the provider by internal id only, with no user filter, ordered by name, and
     * reads just the first row. It returns null when the cursor is null or empty.
     */
    public static Unit getOccurrenceUnitForInternalId(Context context, int internalId) {
        // Content provider selection arguments are strings, so the int is converted to text for
        // the "?" placeholder.
        String[] selectionArgs = {""+internalId};
        Cursor cursor =
                context.getContentResolver().query(AfaContentProvider.OCC_UNIT_CONTENT_URI, null,
                        OCCURRENCE_UNIT_INTERNAL_ID + " = ?", selectionArgs,
                        OCCURRENCE_UNIT_NAME);
        Unit resultUnit = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int parentId = cursor.getInt(cursor.getColumnIndex(OCCURRENCE_UNIT_PARENT_ID));
                String name = cursor.getString(cursor.getColumnIndex(OCCURRENCE_UNIT_NAME));
                // Recordable is stored as 1 or 0, and any value other than 1 reads as false.
                boolean isRecordable = cursor.getInt(cursor.getColumnIndex(
                        OCCURRENCE_UNIT_RECORDABLE)) == 1;
                resultUnit = new Unit(internalId, parentId, name, isRecordable);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultUnit;
    }

    /**
     * Stores the observation as an event row and then posts it. copyFlag stores the row as
     * EventLog.STATE_COPY instead of EventLog.STATE_NONE.
     */
    public static void storeSecurityObservation(final Context context, final Occurrence occurrence,
                                                boolean copyFlag, final UserModel userModel) {
        int state;
        if (copyFlag)
            state = EventLog.STATE_COPY;
        else
            state = EventLog.STATE_NONE;
        // The EventLog is serialized to JSON for COLUMN_EVENT. EXTERNAL_ID and INTERNAL_ID get the
        // value 1 because both columns are declared not null.
        EventLog eventLog = new EventLog(-1, state, EventLog.TYPE_SECURITY_OBSERVATION, new Date(), userModel.getUserId(),
                EventLogStrings.Companion.create(context.getApplicationContext()));
        ContentValues values = new ContentValues();
        values.put(COLUMN_EVENT, eventLog.toJson());
        values.put(USER_ID, userModel.getUserId());
        values.put(STATUS_FLAG, PENDING);
        values.put(EXTERNAL_ID, 1);
        values.put(INTERNAL_ID, 1);
        values.put(STATE, state);
        // The insert runs first to obtain the row Uri. Both the later update and EventRepository
        // identify the event row by this Uri.
        Uri eventUri =
                context.getContentResolver().insert(AfaContentProvider.EVENT_CONTENT_URI, values);

        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one.
        NetworkResultReceiver receiver = new NetworkResultReceiver(new Handler());

        // FlurryPackage carries the success and failure event names together with the receiver
        // into postOccurrenceMultipart.
        FlurryPackage fp =
                new FlurryPackage("NEW_SAFETYOBSERVATION_SENT_SUCCESS",
                        "NEW_SAFETYOBSERVATION_SENT_FAIL", receiver);
        JSONObject occurrenceJsonObj = null;
        try {
            occurrenceJsonObj = new JSONObject();

            // accumulate on a new empty object acts like put, nesting the occurrence JSON under
            // the "Occurrence" key.
            occurrenceJsonObj.accumulate("Occurrence", occurrence.toJSON());


            // The same ContentValues are reused, so the update rewrites the columns set above and
            // adds EVENT_JSON to the row.
            values.put(EVENT_JSON, occurrenceJsonObj.toString());
            context.getContentResolver()
                    .update(eventUri, values, null,
                            null);

            Map<String, String> flurryMap = new HashMap<>();
            flurryMap.put("ACCOUNT_NAME", userModel.getUserId());
            // The image count is the attachment list size, or 0 when the list is null.
            flurryMap.put("IMAGE_COUNT",
                    Integer.toString(
                            occurrence.getAttachments() != null ? occurrence.getAttachments().size() : 0));

            FlurryAgent.logEvent("NEW_SAFETYOBSERVATION_SEND", flurryMap);

            // The returned stream is subscribed with an empty completion action and a Timber error
            // logger. The method returns without waiting for the post.
            EventRepository
                    .postOccurrenceMultipart(occurrenceJsonObj, context, userModel, eventUri, null,
                            EventRepository.NotificationType.SAFETY_OBSERVATION, fp)
                    .subscribe(() -> {
                            },
                            Timber::e);
        } catch (JSONException e) {
            // The exception can only come from building the JSON. When it is thrown, the inserted
            // row keeps no EVENT_JSON and nothing is posted.
            Timber.e(e);
        }
    }

    /**
     * Returns false only when the occurrence JSON cannot be built, which happens before any row is
     * inserted. Otherwise it returns true whatever the later network result is.
     */
    public static boolean storeOccurrence(final Context context, final Occurrence occurrence, boolean copyFlag,
                                          final UserModel userModel, boolean completeLater) {
        int state;
        // completeLater takes precedence: a copied occurrence that is to be completed later is
        // stored as STATE_NONE, not STATE_COPY.
        if (copyFlag && !completeLater)
            state = EventLog.STATE_COPY;
        else
            state = EventLog.STATE_NONE;

        JSONObject occurrenceJsonObj = null;
        try {
            // The JSON is built first, so a JSONException returns early and leaves the database
            // untouched.
            occurrenceJsonObj = occurrence.toJSON();
            occurrenceJsonObj = new JSONObject().accumulate("Occurrence",
                    occurrenceJsonObj);
            Timber.d(occurrenceJsonObj.toString());
        } catch (JSONException e) {
            Timber.e(e);
            return false;
        }

        EventLog eventLog = new EventLog(-1, state, EventLog.TYPE_OCCURRENCE, new Date(), userModel.getUserId(),
                EventLogStrings.Companion.create(context.getApplicationContext()));
        ContentValues values = new ContentValues();
        values.put(COLUMN_EVENT, eventLog.toJson());
        values.put(USER_ID, userModel.getUserId());
        values.put(STATUS_FLAG, PENDING);
        values.put(EXTERNAL_ID, 1);
        values.put(INTERNAL_ID, 1);
        values.put(STATE, state);
        NetworkResultReceiver receiver = new NetworkResultReceiver(new Handler());

        // Unlike storeSecurityObservation, EVENT_JSON goes into the initial insert, so the row is
        // complete after a single write.
        values.put(EVENT_JSON, occurrenceJsonObj.toString());

        Uri eventUri =
                context.getContentResolver().insert(AfaContentProvider.EVENT_CONTENT_URI, values);

        Map<String, String> flurryMap = new HashMap<>();
        int imageCount = 0;
        try {
            // The count is read back from the wrapped JSON. A missing "Attachments" array throws
            // JSONException and leaves imageCount at 0.
            imageCount = occurrenceJsonObj.getJSONObject("Occurrence").getJSONArray("Attachments").length();
        } catch (JSONException e) {
            // Empty image list, do nothing
        }
        flurryMap.put("IMAGE_COUNT", Integer.toString(imageCount));
        flurryMap.put("ACCOUNT_NAME", userModel.getUserId());
        // This event is logged for every stored occurrence, including ones saved to be completed
        // later.
        FlurryAgent.logEvent("NEW_OCCURRENCE_SEND", flurryMap);

        FlurryPackage fp =
                new FlurryPackage("NEW_OCCURRENCE_SENT_SUCCESS",
                        "NEW_OCCURRENCE_SENT_FAIL", receiver);
        // With completeLater the row is stored through storeUnfinishedOccurrenceMultipart and not
        // posted. The receiver and fp are then used by neither branch.
        if (completeLater) {
            EventRepository.storeUnfinishedOccurrenceMultipart(occurrenceJsonObj, context,
                    eventUri)
                    .subscribe(() -> {
                            },
                            Timber::e);
        } else {
            EventRepository.postOccurrenceMultipart(occurrenceJsonObj, context, userModel, eventUri, null,
                    EventRepository.NotificationType.OCCURRENCE, fp).subscribe(() -> {
                    },
                    Timber::e);
        }
        return true;
    }

    /**
     * Only events whose hasState() is false are changed, so an event that already carries a state
     * keeps it.
     */
    public static void markEventAsCopied(Context context, EventLog eventLog) {
        if (!eventLog.hasState()) {
            markEventAsCopied(context, eventLog.getUri());
        }
    }

    /**
     * Writes STATE_COPIED into the row at the given Uri; no other column is changed.
     */
    private static void markEventAsCopied(Context context, Uri uri) {
        ContentValues values = new ContentValues();
        values.put(STATE, EventLog.STATE_COPIED);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * The Unit.Type supplies the URI and every column name, so the same loop reads either kind of
     * unit. It returns a list sorted by name, which is empty, never null, when there are no rows
     * or no cursor.
     */
    public static ArrayList<Unit> getUnits(Context context, String userId, Unit.Type type) {
        Uri contentUri = type.getUri();
        String[] selectionArgs = {userId};

        Cursor cursor = context.getContentResolver()
                .query(contentUri, null, USER_ID + " = ?", selectionArgs,
                        type.getNameColumn());

        ArrayList<Unit> persisted = new ArrayList<>();
        try {
            if (cursor != null) {
                // A new cursor starts before the first row, so moveToNext visits every row in
                // turn.
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(type.getNameColumn()));
                    int internalId =
                            cursor.getInt(cursor.getColumnIndex(type.getInternalIdColumn()));
                    int parentId = cursor.getInt(cursor.getColumnIndex(type.getParentIdColumn()));
                    boolean isRecordable = cursor.getInt(cursor.getColumnIndex(type.getRecordableColumn())) == 1;
                    Unit unit = new Unit(internalId, parentId, name, isRecordable);
                    persisted.add(unit);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return persisted;
    }


    /**
     * Replaces the user's whole stored list for this type: the old rows are deleted, then the new
     * list is bulk inserted. An empty list therefore clears the user's units of that type.
     */
    public static void persistUnits(Context context, String userId, List<Unit> units,
                                    Unit.Type type) {
        ContentResolver resolver = context.getContentResolver();

        //delete the old list first
        Uri contentUri = type.getUri();
        String[] selectionArgs = {userId};
        resolver.delete(contentUri, USER_ID + " = ?", selectionArgs);

        ContentValues[] values = new ContentValues[units.size()];
        for (int i = 0; i < units.size(); i++) {
            Unit unit = units.get(i);
            ContentValues v = new ContentValues();
            v.put(type.getNameColumn(), unit.getName());
            v.put(type.getInternalIdColumn(), unit.getInternalId());
            v.put(type.getParentIdColumn(), unit.getParentId());
            // Booleans are stored as 1 or 0, matching the "== 1" test in getUnits.
            v.put(type.getRecordableColumn(), unit.isRecordable() ? 1 : 0);
            v.put(USER_ID, userId);
            values[i] = v;
        }
        resolver.bulkInsert(contentUri, values);
    }


    /**
     * Returns the user's employment types ordered by name. The list is empty, not null, when there
     * is nothing stored.
     */
    public static ArrayList<NameIDPair> getEmploymentTypes(Context context, String userId) {
        Cursor cursor = context.getContentResolver()
                .query(AfaContentProvider.EMP_TYPE_CONTENT_URI, null, USER_ID + " = ?",
                        new String[]{userId}, EMPLOYMENT_TYPE_NAME);

        ArrayList<NameIDPair> persisted = new ArrayList<>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String value =
                            cursor.getString(cursor.getColumnIndex(EMPLOYMENT_TYPE_NAME));
                    int id = cursor.getInt(cursor.getColumnIndex(EMPLOYMENT_TYPE_INTERNAL_ID));
                    persisted.add(new NameIDPair(id, value));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return persisted;
    }


    /**
     * Works like persistUnits: it deletes the user's employment types, then bulk inserts the given
     * pairs in list order.
     */
    public static void persistEmploymentTypes(Context context, String userId,
                                              List<NameIDPair> employmentTypesInternalIds) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(AfaContentProvider.EMP_TYPE_CONTENT_URI, USER_ID + " = ?",
                new String[]{userId});
        ContentValues[] values = new ContentValues[employmentTypesInternalIds.size()];

        for (int i = 0; i < employmentTypesInternalIds.size(); i++) {
            NameIDPair pair = employmentTypesInternalIds.get(i);
            ContentValues v = new ContentValues();

            v.put(EMPLOYMENT_TYPE_NAME, pair.getName());
            v.put(EMPLOYMENT_TYPE_INTERNAL_ID, pair.getId());
            v.put(USER_ID, userId);
            values[i] = v;
        }
        resolver.bulkInsert(AfaContentProvider.EMP_TYPE_CONTENT_URI, values);
    }

    /**
     * Nothing is deleted first, so links are only added. The unique constraint replaces repeated
     * pairs. Example: unit 7 stored with [3, 5] and then with [5, 9] ends up linked to 3, 5 and 9.
     */
    public static void persistChecklistUnitLinks(Context context, int unitInternalId,
                                                 List<Integer> checklistIds) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues[] values = new ContentValues[checklistIds.size()];
        for (int i = 0; i < checklistIds.size(); i++) {
            ContentValues v = new ContentValues();
            // Both values are ints going into text columns, so SQLite stores them as text such as
            // "7".
            v.put(CHECKLIST_UNIT_ID, unitInternalId);
            v.put(CHECKLIST_ID, checklistIds.get(i));
            values[i] = v;
        }
        resolver.bulkInsert(AfaContentProvider.CHECKLIST_UNIT_LINK_CONTENT_URI, values);
    }

    /**
     * Matches with LIKE on the exact user and id strings and uses only the first row. It returns
     * null when no row exists, when either JSON column is empty, or when parsing throws; parse
     * errors are logged.
     */
    public static Checklist getStoredChecklist(Context context, String userId, int checklistId) {
        Checklist checklist = null;
        Cursor cursor =
                context.getContentResolver().query(AfaContentProvider.CHECKLIST_CACHE_CONTENT_URI,
                        null, USER_ID + " LIKE ? AND " + CHECKLIST_ID + " LIKE ?",
                        new String[]{userId, String.valueOf(checklistId)}, null);

        try {
            if (cursor != null && cursor.moveToNext()) {
                String checkListJson =
                        cursor.getString(cursor.getColumnIndex(CHECKLIST_JSON));
                String checkListItemJson =
                        cursor.getString(cursor.getColumnIndex(CHECKLIST_ITEMS_JSON));

                if (!TextUtils.isEmpty(checkListJson) && !TextUtils.isEmpty(checkListItemJson)) {
                    // The result is assigned only after both init calls succeed, so a partly
                    // initialised Checklist is never returned.
                    Checklist parsed = new Checklist();
                    parsed.initWithJSON(new JSONObject(checkListJson));
                    parsed.initItemsWithJSON(new JSONObject(checkListItemJson));
                    checklist = parsed;
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return checklist;
    }

    /**
     * Collects every cached checklist for the user, skipping rows where either JSON column is
     * empty. An exception on any row ends the loop and returns the checklists parsed before it.
     */
    public static ArrayList<Checklist> getStoredCheckLists(Context context, String userId) {

        ArrayList<Checklist> storedCheckLists = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(
                AfaContentProvider.CHECKLIST_CACHE_CONTENT_URI,
                null,
                USER_ID + " LIKE ?",
                new String[]{userId},
                null
        )) {
            // The null check sits in the loop condition because query may return null.
            // try-with-resources skips close for a null resource.
            while (cursor != null && cursor.moveToNext()) {
                String checkListJson = cursor.getString(cursor.getColumnIndex(CHECKLIST_JSON));
                String checkListItemJson = cursor.getString(cursor.getColumnIndex(CHECKLIST_ITEMS_JSON));

                if (!TextUtils.isEmpty(checkListJson) && !TextUtils.isEmpty(checkListItemJson)) {
                    Checklist checklist = new Checklist();
                    checklist.initWithJSON(new JSONObject(checkListJson));
                    checklist.initItemsWithJSON(new JSONObject(checkListItemJson));
                    storedCheckLists.add(checklist);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return storedCheckLists;
    }


    /**
     * Get all the stored checklist Ids for a given unit, or null if there are none.
     */
    public static List<Integer> getChecklistIdsForUnit(Context context, int unitInternalId) {
        // Matches on the unit id as a string. An empty result returns null rather than an empty
        // list, and an exception also returns null, so callers must check for null.
        try (Cursor cursor = context.getContentResolver().query(
                AfaContentProvider.CHECKLIST_UNIT_LINK_CONTENT_URI,
                null,
                CHECKLIST_UNIT_ID + " LIKE ?",
                new String[]{String.valueOf(unitInternalId)},
                null
        )) {
            if (cursor != null && cursor.getCount() > 0) {
                List<Integer> checklistIds = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // CHECKLIST_ID is a text column; getInt converts the stored numeric text back
                    // to an int.
                    int checkListId = cursor.getInt(cursor.getColumnIndex(CHECKLIST_ID));
                    checklistIds.add(checkListId);
                }
                return checklistIds;
            } else {
                return null;
            }
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

}
