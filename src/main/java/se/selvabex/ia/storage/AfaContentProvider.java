package se.selvabex.ia.storage;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public class AfaContentProvider extends ContentProvider {

  private static final String AUTHORITY = "se.selvabex.ia.provider";

  //Define MIME type
  private static final String PROVIDER = "vnd.se.afa.ia.provider";
  private static final String DIR = ContentResolver.CURSOR_DIR_BASE_TYPE;
  private static final String ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE;

  /**
   * Each MIME type joins the platform's base type with a vendor suffix, for example
   * vnd.android.cursor.dir/vnd.se.afa.ia.provider.events for the events table.
   */
  public static final String CONTENT_TYPE_EVENT = DIR+"/"+PROVIDER+".events";
  public static final String CONTENT_ITEM_TYPE_EVENT = ITEM+"/"+PROVIDER+".events";
  public static final String CONTENT_TYPE_JSON_CACHE = DIR+"/"+PROVIDER+".json_cache";
  public static final String CONTENT_TYPE_JSON_CACHE_ITEM = ITEM+"/"+PROVIDER+".json_cache";
  public static final String CONTENT_TYPE_EMP_UNIT = DIR+"/"+PROVIDER+".employment_units";
  public static final String CONTENT_ITEM_TYPE_EMP_UNIT = ITEM+"/"+PROVIDER+".employement_units";
  public static final String CONTENT_TYPE_OCC_UNIT = DIR+"/"+PROVIDER+".occcurrence_units";
  public static final String CONTENT_ITEM_TYPE_OCC_UNIT = ITEM+"/"+PROVIDER+".occurrence_units";
  public static final String CONTENT_TYPE_EMP_TYPE = DIR+"/"+PROVIDER+".employment_types";
  public static final String CONTENT_ITEM_TYPE_EMP_TYPE = ITEM+"/"+PROVIDER+".employement_types";

  public static final String CONTENT_TYPE_CHECKLIST_CACHE = DIR+"/"+PROVIDER+".checklist_cache";
  public static final String CONTENT_TYPE_CHECKLIST_CACHE_ITEM = ITEM+"/"+PROVIDER+".checklist_cache";
  public static final String CONTENT_TYPE_CHECKLIST_UNIT_LINK = DIR+"/"+PROVIDER+".checklist_unit_link";
  public static final String CONTENT_TYPE_CHECKLIST_UNIT_LINK_ITEM = ITEM+"/"+PROVIDER+".checklist_unit_link";


  /**
   * These path segments are the same strings URI_ID uses as table names, so a URI path names its
   * table directly.
   */
  private static final String PATH_EVENT = "events";
  private static final String PATH_JSON_CACHE = "JsonCache";
  private static final String PATH_EMP_UNIT = "employmentUnits";
  private static final String PATH_OCC_UNIT = "occurrenceUnits";
  private static final String PATH_EMP_TYPE = "employmentTypes";
  private static final String PATH_CHECKLIST_CACHE = "checkListCache";
  private static final String PATH_CHECKLISTS_UNITS = "checkListsForUnits";

  public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+AUTHORITY);

  public static final Uri EVENT_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT).build();
  public static final Uri EMP_UNIT_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EMP_UNIT).build();
  public static final Uri OCC_UNIT_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_OCC_UNIT).build();
  public static final Uri EMP_TYPE_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EMP_TYPE).build();
  public static final Uri CHECKLIST_CACHE_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHECKLIST_CACHE).build();
  public static final Uri CHECKLIST_UNIT_LINK_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHECKLISTS_UNITS).build();

  public static final Uri JSON_CACHE_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_JSON_CACHE).build();

  private StorageHelper database;
  /**
   * Built once when the class loads. Each match code is a URI_ID ordinal, so getUriIdOrThrow can
   * turn a code back into its constant through values().
   */
  private static final UriMatcher uriMatcher = URI_ID.buildMatcher();


  @Override
  public boolean onCreate() {
    database = new StorageHelper(getContext());
    return false;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // A projection naming any column outside the fixed list gets a null cursor instead of an
    // exception.
    if (!isAllColumnsAvailable(projection)) {
      return null;
    }
    SQLiteDatabase db = database.getReadableDatabase();
    URI_ID uriId = getUriIdOrThrow(uri);
    // For an item URI the builder already carries an _id filter, which the caller's selection is
    // ANDed with.
    SQLiteQueryBuilder queryBuilder = uriId.buildQuery(uri);
    Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    // Lets a loader or observer watching this URI be told when notifyChange is later fired for it.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  private URI_ID getUriIdOrThrow(Uri uri) {
    int id = uriMatcher.match(uri);
    // UriMatcher.NO_MATCH is -1, so the lower bound is what turns an unmatched URI into an
    // exception.
    if ((id < 0) || (id >= URI_ID.values().length)) {
      throw new UnsupportedOperationException("Unknown URI " + uri);
    }
    return URI_ID.values()[id];
  }

  @Override
  public String getType(Uri uri) {
    URI_ID uriId = getUriIdOrThrow(uri);
    return uriId.getContentType(uri);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    URI_ID uriId = getUriIdOrThrow(uri);
    SQLiteDatabase db = database.getWritableDatabase();
    // Only table URIs can be inserted into. Item URIs reach the default branch and throw.
    switch (uriId) {
      case EVENTS:
      case EMP_UNITS:
      case EMP_TYPES:
      case OCC_UNITS:
      case CHECKLIST_CACHE:
      case CHECKLIST_UNIT_LINK:
      case JSON_CACHE: {
        long id = db.insertOrThrow(uriId.getTableName(), null, values);
        notifyChange(uri);
        return buildUri(uriId.getContentUri(), String.valueOf(id));
      }
      default: throw new UnsupportedOperationException("Unknown uri: " + uri);
    }
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    URI_ID uriId = getUriIdOrThrow(uri);
    SQLiteDatabase db = database.getWritableDatabase();
    int rowCount = values.length;
    // All rows share one transaction. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back every row already written.
    db.beginTransaction();
    try {
      for (int i = 0; i < rowCount; i++) {
        switch (uriId) {
          case EVENTS:
          case EMP_UNITS:
          case EMP_TYPES:
          case OCC_UNITS:
          case CHECKLIST_CACHE:
          case CHECKLIST_UNIT_LINK:
          case JSON_CACHE: {
            db.insertOrThrow(uriId.getTableName(), null, values[i]);
            break;
          }
          default: throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    // One notification is sent after the commit. The count equals the array length because a
    // failed row throws instead of being skipped.
    notifyChange(uri);
    return rowCount;
  }


  private void notifyChange(Uri uri) {
    getContext().getContentResolver().notifyChange(uri, null);
  }

  public static Uri buildUri(Uri uri, String id) {
    return uri.buildUpon().appendPath(id).build();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = database.getWritableDatabase();
    URI_ID uriId = getUriIdOrThrow(uri);
    // Item URIs get an _id clause ANDed in front of the caller's selection. Table URIs have no
    // case here, so their selection is passed on unchanged, and a null selection deletes every row
    // in the table.
    switch (uriId) {
      case EVENT_ID:
      case EMP_UNIT_ID:
      case EMP_TYPE_ID:
      case OCC_UNIT_ID:
      case CHECKLIST_CACHE_ITEM:
      case CHECKLIST_UNIT_LINK_ITEM:
      case JSON_CACHE_ITEM:
        // For events/42 this gives "_id = '42'". The id is quoted through sqlEscapeString, so it
        // cannot end the clause early.
        String where = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
        if (selection != null) {
          selection = where + " AND " + selection;
        } else {
          selection = where;
        }
        break;
    }
    int count = db.delete(uriId.getTableName(), selection, selectionArgs);
    // Observers are notified even when no row was deleted.
    notifyChange(uri);
    return count;
  }

  public String getId(Uri uri) {
    // Assumes an item URI, where segment 0 is the table path and segment 1 is the id. A table URI
    // has only one segment, so get(1) would throw.
    return uri.getPathSegments().get(1);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    SQLiteDatabase db = database.getWritableDatabase();
    int count;
    URI_ID uriId = getUriIdOrThrow(uri);
    switch (uriId) {
      case EVENT_ID:
      case EMP_UNIT_ID:
      case EMP_TYPE_ID:
      case OCC_UNIT_ID:
      case CHECKLIST_CACHE_ITEM:
      case CHECKLIST_UNIT_LINK_ITEM:
      case JSON_CACHE_ITEM:
        // Same id restriction as delete, built into a separate where so a caller's selection is
        // only ever narrowed.
        String where = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
        if (selection != null) {
          where += " AND " + selection;
        }
        count = db.update(uriId.getTableName(), values, where, selectionArgs);
        break;
      default:
        // Table URIs update whatever the caller's selection matches, which is every row when the
        // selection is null.
        count = db.update(uriId.getTableName(), values, selection, selectionArgs);
    }
    notifyChange(uri);
    return count;
  }


  /**
   * The list is the union of the columns of all the tables, so a column is accepted even if it
   * belongs to a different table than the URI. Repeated names such as _id collapse in the set. A
   * null projection asks for all columns and is always accepted.
   */
  private boolean isAllColumnsAvailable(String[] projection) {
    String[] availableColumns = {
        "eventLog", "_id", "success", "externalId", "internalId", "userID", "eventJson", "eventImageUri",
        "statusId", "statusText", "statusIsOverdue", "state", "_id", "employmentUnit", "emp_internalId", "_id",
        "employmentType", "emp_type_internalId", "_id", "occurrenceUnit", "occ_internalId", "checkListId",
        "created_at", "checkListJson", "checkListItemsJson", "JsonString", "jsonUniqueId"
    };
    if (projection != null) {
      HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
      HashSet<String> allColumns = new HashSet<>(Arrays.asList(availableColumns));
      // Check if all columns which are requested are available
      return allColumns.containsAll(requestedColumns);
    }
    return true;
  }

  /**
   * Constants come in pairs of a whole table and one of its rows, and both constants in a pair
   * carry the same table name.
   */
  enum URI_ID {
    EVENTS("events"),
    EVENT_ID("events"),

    EMP_UNITS("employmentUnits"),
    EMP_UNIT_ID("employmentUnits"),

    OCC_UNITS("occurrenceUnits"),
    OCC_UNIT_ID("occurrenceUnits"),

    EMP_TYPES("employmentTypes"),
    EMP_TYPE_ID("employmentTypes"),

    CHECKLIST_CACHE("checkListCache"),
    CHECKLIST_CACHE_ITEM("checkListCache"),

    CHECKLIST_UNIT_LINK("checkListsForUnits"),
    CHECKLIST_UNIT_LINK_ITEM("checkListsForUnits"),

    JSON_CACHE("JsonCache"),
    JSON_CACHE_ITEM("JsonCache");

    private final String mTableName;

    URI_ID(String tableName) {
      this.mTableName = tableName;
    }

    public String getTableName() {
      return mTableName;
    }

    /**
     * Restricts the builder to this constant's table. Item constants add a WHERE _id equal to the
     * quoted second path segment, and the caller's selection is then ANDed with it.
     */
    public SQLiteQueryBuilder buildQuery(Uri uri) {
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables(mTableName);
      switch (this) {
        case EVENT_ID:
        case EMP_UNIT_ID:
        case EMP_TYPE_ID:
        case OCC_UNIT_ID:
        case CHECKLIST_CACHE_ITEM:
        case CHECKLIST_UNIT_LINK_ITEM:
        case JSON_CACHE_ITEM:
          // Adding the ID to the original query
          queryBuilder.appendWhere("_id=");
          queryBuilder.appendWhereEscapeString(getId(uri));
          break;
        default:
          // no filter
      }
      return queryBuilder;
    }

    public String getId(Uri uri) {
      return uri.getPathSegments().get(1);
    }

    /**
     * Item constants map to the vnd.android.cursor.item type and table constants to the dir type.
     * All fourteen constants have a case, so the default branch is never reached.
     */
    public String getContentType(Uri uri) {
      switch (this) {
        case EVENT_ID: return CONTENT_ITEM_TYPE_EVENT;
        case EMP_UNIT_ID: return CONTENT_ITEM_TYPE_EMP_UNIT;
        case EMP_TYPE_ID: return CONTENT_ITEM_TYPE_EMP_TYPE;
        case OCC_UNIT_ID: return CONTENT_ITEM_TYPE_OCC_UNIT;
        case CHECKLIST_CACHE_ITEM: return CONTENT_TYPE_CHECKLIST_CACHE_ITEM;
        case JSON_CACHE_ITEM: return CONTENT_TYPE_JSON_CACHE_ITEM;

        case EVENTS: return CONTENT_TYPE_EVENT;
        case EMP_UNITS: return CONTENT_TYPE_EMP_UNIT;
        case EMP_TYPES: return CONTENT_TYPE_EMP_TYPE;
        case OCC_UNITS: return CONTENT_TYPE_OCC_UNIT;
        case CHECKLIST_CACHE: return CONTENT_TYPE_CHECKLIST_CACHE;
        case CHECKLIST_UNIT_LINK: return CONTENT_TYPE_CHECKLIST_UNIT_LINK;
        case CHECKLIST_UNIT_LINK_ITEM: return CONTENT_TYPE_CHECKLIST_UNIT_LINK_ITEM;
        case JSON_CACHE: return CONTENT_TYPE_JSON_CACHE;
        default: throw new UnsupportedOperationException("Unknown uri: "+uri);
      }
    }

    /**
     * Only table constants have a content URI. Item constants fall through to the exception, which
     * is why insert uses this only after checking for a table constant.
     */
    public Uri getContentUri() {
      switch (this) {
        case EVENTS: return EVENT_CONTENT_URI;
        case EMP_UNITS: return EMP_UNIT_CONTENT_URI;
        case EMP_TYPES: return EMP_TYPE_CONTENT_URI;
        case OCC_UNITS: return OCC_UNIT_CONTENT_URI;
        case CHECKLIST_CACHE: return CHECKLIST_CACHE_CONTENT_URI;
        case CHECKLIST_UNIT_LINK: return CHECKLIST_UNIT_LINK_CONTENT_URI;
        case JSON_CACHE: return JSON_CACHE_CONTENT_URI;
      }
      throw new UnsupportedOperationException("Unknown uri type: ");
    }


    /**
     * "*" matches exactly one segment of any text, so events/abc matches EVENT_ID while events/1/2
     * matches nothing and is rejected by getUriIdOrThrow.
     */
    private static UriMatcher buildMatcher() {
      UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
      matcher.addURI(AUTHORITY, PATH_EVENT, EVENTS.ordinal());
      matcher.addURI(AUTHORITY, PATH_EVENT + "/*", EVENT_ID.ordinal());
      matcher.addURI(AUTHORITY, PATH_EMP_UNIT, EMP_UNITS.ordinal());
      matcher.addURI(AUTHORITY, PATH_EMP_UNIT + "/*", EMP_UNIT_ID.ordinal());
      matcher.addURI(AUTHORITY, PATH_EMP_TYPE, EMP_TYPES.ordinal());
      matcher.addURI(AUTHORITY, PATH_EMP_TYPE + "/*", EMP_TYPE_ID.ordinal());
      matcher.addURI(AUTHORITY, PATH_OCC_UNIT, OCC_UNITS.ordinal());
      matcher.addURI(AUTHORITY, PATH_OCC_UNIT + "/*", OCC_UNIT_ID.ordinal());
      matcher.addURI(AUTHORITY, PATH_CHECKLIST_CACHE, CHECKLIST_CACHE.ordinal());
      matcher.addURI(AUTHORITY, PATH_CHECKLIST_CACHE + "/*", CHECKLIST_CACHE_ITEM.ordinal());
      matcher.addURI(AUTHORITY, PATH_CHECKLISTS_UNITS, CHECKLIST_UNIT_LINK.ordinal());
      matcher.addURI(AUTHORITY, PATH_CHECKLISTS_UNITS + "/*", CHECKLIST_UNIT_LINK_ITEM.ordinal());
      matcher.addURI(AUTHORITY, PATH_JSON_CACHE, JSON_CACHE.ordinal());
      matcher.addURI(AUTHORITY, PATH_JSON_CACHE + "/*", JSON_CACHE_ITEM.ordinal());
      return matcher;
    }
  }

}
