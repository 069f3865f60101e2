/*
 * Holds one row of the event list: a row id, a copy state, the owning user, an event type and a
 * timestamp. The type and timestamp are read from a small JSON object with the keys eventType and
 * timeStamp, and toJson writes the same two keys back in the same format. Display text comes from
 * the supplied EventLogStrings, and the required permission is chosen by event type. Equality and
 * hashing use only the type and the timestamp.
 */
package se.selvabex.ia.storage;

import android.content.ContentUris;
import android.net.Uri;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.user.UserManager;

/**
 * Class representing one row in the event list
 */

public class EventLog implements Serializable {

  public static final int TYPE_OCCURRENCE = 0;
  public static final int TYPE_CHECKLIST = 1;
  public static final int TYPE_SECURITY_OBSERVATION = 2;

  /**
   * formatter is the format used to store timestamps in JSON, so stored times keep only whole
   * seconds. The other two formats are for display.
   */
  private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
  private static SimpleDateFormat formatterReadable = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
  private static SimpleDateFormat textDate = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());

  public static final int EVENT_STATUS_PENDING = 0;
  public static final int EVENT_STATUS_SUCCESS = 1;

  /**
   * Used only to build the row URI, and left out of equals and hashCode.
   */
  private final int id;
  private final Date timeStamp;
  private final EventLogStrings eventStrings;
  private final int eventType;
  private final int state;
  private final String userId;
  public static final int STATE_NONE = 0;
  public static final int STATE_COPIED = 1;
  public static final int STATE_COPY = 2;
  private String eventJson;

  public EventLog(int id, int state, String json, String eventJson, String userId, EventLogStrings eventStrings) {
    this(id, state, json, userId, eventStrings);
    this.eventJson = eventJson;
  }

  public EventLog(int id, int state, String json, String userId, EventLogStrings eventStrings) {
    this.id = id;
    this.state = state;
    this.userId = userId;
    this.eventStrings = eventStrings;
    // The same JSON string is parsed twice, once for each field.
    eventType = getEventTypeFromJson(json);
    timeStamp = getTimeStampFromJson(json);
  }

  public EventLog(int id, int state, int eventType, Date timeStamp, String userId, EventLogStrings eventStrings) {
    this.id = id;
    this.state = state;
    this.eventType = eventType;
    this.userId = userId;
    this.eventStrings = eventStrings;
    this.timeStamp = timeStamp;
  }

  public int getEventType() {
    return eventType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    EventLog other = (EventLog) o;
    // Two rows with different ids and states count as equal when the type and the timestamp match.
    // hashCode uses the same two fields, so the equals and hashCode contract holds.
    return eventType == other.eventType && Objects.equals(timeStamp, other.timeStamp);
  }

  @Override
  public int hashCode() {
    return Objects.hash(eventType, timeStamp);
  }

  @Override
  public String toString() {
    String typeStr = eventStrings.getLabelOfEventType(eventType);
    return formatterReadable.format(timeStamp) + ": " + typeStr;
  }

  public String toJson() {
    JSONObject eventObj = new JSONObject();
    try {
      eventObj.put("timeStamp", formatter.format(timeStamp));
      eventObj.put("eventType", eventType);
    } catch (JSONException e) {
      Log.e("AFA", "Error", e);
    }
    return eventObj.toString();
  }

  private int getEventTypeFromJson(String json) {
    // Left at -1 when the JSON is unreadable or has no integer eventType, so none of the isX
    // checks match.
    int eventTypeTemp = -1;
    try {
      JSONObject json_data = new JSONObject(json);
      eventTypeTemp = json_data.getInt("eventType");

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return eventTypeTemp;
  }

  private Date getTimeStampFromJson(String json) {
    // If parsing fails the event takes the current time. A bad row therefore does not crash, but
    // it gets a fresh timestamp each time it is built.
    Date date = new Date();
    try {
      JSONObject json_data = new JSONObject(json);
      Date tempDate = formatter.parse((String) json_data.get("timeStamp"));
      if (tempDate != null) {
        date = tempDate;
      }

    } catch (JSONException | ParseException e) {
      e.printStackTrace();
    }
    return date;
  }


  public String getHeader() {
    return textDate.format(timeStamp);
  }

  public String getSubHeader(int status, String statusText) {
    // No status text or not success, use default
    if (status != EVENT_STATUS_SUCCESS || statusText == null || statusText.isEmpty()) {
      return eventStrings.getNotificationOfEventType(eventType, status);
    } else {
      return statusText;
    }
  }

  public boolean isOccurrence() {
    return eventType == TYPE_OCCURRENCE;
  }

  public boolean isChecklist() {
    return eventType == TYPE_CHECKLIST;
  }

  public boolean isSecurityObservation() {
    return eventType == TYPE_SECURITY_OBSERVATION;
  }

  public String getEventJson() {
    return eventJson;
  }

  public void setEventJson(String eventJson) {
    this.eventJson = eventJson;
  }

  public Uri getUri() {
    return ContentUris.withAppendedId(AfaContentProvider.EVENT_CONTENT_URI, id);
  }

  boolean hasState() {
    return state != STATE_NONE;
  }

  public boolean isCopy() {
    return state == STATE_COPY;
  }

  public boolean isCopied() {
    return state == STATE_COPIED;
  }

  public String getUserId() {
    return userId;
  }

  public int getPermissionRequired() {
    switch (eventType) {
      case TYPE_CHECKLIST: return UserManager.PERMISSION_CHECKLIST;
      case TYPE_SECURITY_OBSERVATION: return UserManager.PERMISSION_SAFETY_OBSERVATION;
      // Occurrence events and any other type, including -1 from failed parsing, fall back to the
      // occurrence permission.
      default: return UserManager.PERMISSION_OCCURRENCE;
    }
  }
}
