/*
 * Holds the event names and parameter keys passed to Flurry logging; the string value, not the
 * field name, is what gets logged. StartActivity logs flurry_event_start_view_shown on each
 * resume. UserInfoActivity logs the login and add-account events with
 * flurry_parameter_account_name as key and the user id as value. As compile-time constants, the
 * values are inlined into calling classes, so a changed value only takes effect where callers are
 * recompiled.
 */
package se.selvabex.ia.constants;

public class FlurryFields {

    /**
     * Flurry events
     */
    public static final String flurry_event_new_occurrence_send = "NEW_OCCURRENCE_SEND";
    /**
     * Field names and values in this group differ in tense, for example send against SENT; callers
     * pick by field name, while the logged name is the value.
     */
    public static final String flurry_event_new_occurrence_sent_retried_success = "NEW_OCCURRENCE_SENT_RETRIED_SUCCESS";
    public static final String flurry_event_new_occurrence_sent_retried_fail = "NEW_OCCURRENCE_SENT_RETRIED_FAIL";
    public static final String flurry_event_new_occurrence_send_retry = "NEW_OCCURRENCE_SEND_RETRY";
    /**
     * These two fields drop the new_ prefix of their neighbours, yet their values keep
     * NEW_OCCURRENCE, matching the other occurrence send events.
     */
    public static final String flurry_event_occurrence_send_fail = "NEW_OCCURRENCE_SENT_FAIL";
    public static final String flurry_event_occurrence_send_success = "NEW_OCCURRENCE_SENT_SUCCESS";

    /**
     * Same six-name send pattern as the occurrence events above, plus a position event; all values
     * share the NEW_CHECKLIST prefix.
     */
    public static final String flurry_event_new_checklist_send = "NEW_CHECKLIST_SEND";
    public static final String flurry_event_new_checklist_send_retry = "NEW_CHECKLIST_SEND_RETRY";
    public static final String flurry_event_new_checklist_sent_success = "NEW_CHECKLIST_SENT_SUCCESS";
    public static final String flurry_event_new_checklist_sent_fail = "NEW_CHECKLIST_SENT_FAIL";
    public static final String flurry_event_new_checklist_sent_retried_success = "NEW_CHECKLIST_SENT_RETRIED_SUCCESS";
    public static final String flurry_event_new_checklist_sent_retried_fail = "NEW_CHECKLIST_SENT_RETRIED_FAIL";
    public static final String flurry_event_new_checklist_set_position = "NEW_CHECKLIST_SET_POSITION";

    /**
     * The same six send names again, with the NEW_SAFETYOBSERVATION prefix; this group has no
     * position event.
     */
    public static final String flurry_event_new_safetyobservation_send = "NEW_SAFETYOBSERVATION_SEND";
    public static final String flurry_event_new_safetyobservation_send_retry = "NEW_SAFETYOBSERVATION_SEND_RETRY";
    public static final String flurry_event_new_safetyobservation_sent_success = "NEW_SAFETYOBSERVATION_SENT_SUCCESS";
    public static final String flurry_event_new_safetyobservation_sent_fail = "NEW_SAFETYOBSERVATION_SENT_FAIL";
    public static final String flurry_event_new_safetyobservation_sent_retried_success = "NEW_SAFETYOBSERVATION_SENT_RETRIED_SUCCESS";
    public static final String flurry_event_new_safetyobservation_sent_retried_fail = "NEW_SAFETYOBSERVATION_SENT_RETRIED_FAIL";

    /**
     * Occurrence form actions, kept apart from the send events although they share the
     * NEW_OCCURRENCE prefix.
     */
    public static final String flurry_event_new_occurrence_set_date = "NEW_OCCURRENCE_SET_DATE";
    public static final String flurry_event_new_occurrence_set_time = "NEW_OCCURRENCE_SET_TIME";
    public static final String flurry_event_new_occurrence_set_position = "NEW_OCCURRENCE_SET_POSITION";
    public static final String flurry_event_new_occurrence_take_photo = "NEW_OCCURRENCE_TAKE_PHOTO";
    public static final String flurry_event_new_occurrence_pick_photo = "NEW_OCCURRENCE_PICK_PHOTO";

    /**
     * flurry_event_start_view_shown is logged from StartActivity.onResume on every resume, before
     * any redirect to MainActivity.
     */
    public static final String flurry_event_main_view_shown = "MAIN_VIEW_SHOWN";
    public static final String flurry_event_start_view_shown = "START_VIEW_SHOWN";
    public static final String flurry_event_logout = "LOGOUT";

    /**
     * Values repeat the field names in upper case without the flurry_event_ prefix.
     */
    public static final String flurry_event_forced_to_change_employment_unit = "FORCED_TO_CHANGE_EMPLOYMENT_UNIT";
    public static final String flurry_event_forced_to_change_employment_type = "FORCED_TO_CHANGE_EMPLOYMENT_TYPE";

    /**
     * Field names here differ from their values: flurry_event_on_new_riskanalysis logs
     * NEW_CHECKLIST, the same prefix as the checklist send events, so trace it by value rather
     * than by field name.
     */
    public static final String flurry_event_on_new_occurrence = "NEW_OCCURRENCE";
    public static final String flurry_event_on_new_riskanalysis = "NEW_CHECKLIST";
    public static final String flurry_event_new_safetyobservation = "NEW_SAFETYOBSERVATION";

    /**
     * Flurry parameters
     */
    public static final String flurry_parameter_optional_info = "OPTIONAL_INFO";
    /**
     * These are keys in an event's parameter map, not event names themselves.
     */
    public static final String flurry_parameter_image_count = "IMAGE_COUNT";
    public static final String flurry_parameter_has_comments = "HAS_COMMENTS";
    /**
     * UserInfoActivity uses this key with the user id as value for each login and add-account
     * event.
     */
    public static final String flurry_parameter_account_name = "ACCOUNT_NAME";

    /**
     * Misc FlurryFields
     */
    public static final String SETTINGS_VIEW_SHOWN = "SETTINGS_VIEW_SHOWN";
    /**
     * Unlike the lowercase fields, each constant from here to the end has a value equal to its own
     * name, so the field name is also the logged event name.
     */
    public static final String NEW_CHECKLIST_TAKE_PHOTO = "NEW_CHECKLIST_TAKE_PHOTO";
    public static final String NEW_CHECKLIST_PICK_PHOTO = "NEW_CHECKLIST_PICK_PHOTO";
    public static final String NEW_CHECKLISTITEM_TAKE_PHOTO = "NEW_CHECKLISTITEM_TAKE_PHOTO";
    public static final String NEW_CHECKLISTITEM_PICK_PHOTO = "NEW_CHECKLISTITEM_PICK_PHOTO";
    public static final String NEW_SAFETYOBSERVATION_TAKE_PHOTO = "NEW_SAFETYOBSERVATION_TAKE_PHOTO";
    public static final String NEW_SAFETYOBSERVATION_PICK_PHOTO = "NEW_SAFETYOBSERVATION_PICK_PHOTO";
    /**
     * UserInfoActivity picks LOGIN_URL or LOGIN_CREDENTIALS when no user is stored yet, and the
     * ADD_ACCOUNT pair when at least one is, choosing within each pair by its login-by-URL intent
     * extra.
     */
    public static final String LOGIN_URL = "LOGIN_URL";
    public static final String LOGIN_CREDENTIALS = "LOGIN_CREDENTIALS";
    public static final String ADD_ACCOUNT_URL = "ADD_ACCOUNT_URL";
    public static final String ADD_ACCOUNT_CREDENTIALS = "ADD_ACCOUNT_CREDENTIALS";
    public static final String LOGOUT_ALL = "LOGOUT_ALL";
    public static final String CLEAR_HISTORY = "CLEAR_HISTORY";
    public static final String EDIT_OCCURRENCE = "EDIT_OCCURRENCE";
    public static final String LOGOUT_ACCOUNT = "LOGOUT_ACCOUNT";
    public static final String VIEW_OCCURRENCE = "VIEW_OCCURRENCE";
    public static final String VIEW_SAFETYOBSERVATION = "VIEW_SAFETYOBSERVATION";
    public static final String VIEW_CHECKLIST = "VIEW_CHECKLIST";
    public static final String DEVICE_SYSTEM_INFO = "DEVICE_SYSTEM_INFO";
    public static final String DEVICE_SYSTEM_INFO_ACCESSIBILITY = "DEVICE_SYSTEM_INFO_ACCESSIBILITY";
    /**
     * Occurrence actions come in start, complete and cancel triples, split into quick copy, quick
     * delete, plain delete and plain copy, plus button pressed and cancelled names for quick copy.
     */
    public static final String OCCURRENCE_QUICK_COPY_BUTTON_PRESSED = "OCCURRENCE_QUICK_COPY_BUTTON_PRESSED";
    public static final String OCCURRENCE_QUICK_COPY_BUTTON_CANCELLED = "OCCURRENCE_QUICK_COPY_BUTTON_CANCELLED";
    public static final String OCCURRENCE_QUICK_COPY_START = "OCCURRENCE_QUICK_COPY_START";
    public static final String OCCURRENCE_QUICK_COPY_COMPLETE = "OCCURRENCE_QUICK_COPY_COMPLETE";
    public static final String OCCURRENCE_QUICK_COPY_CANCEL = "OCCURRENCE_QUICK_COPY_CANCEL";
    public static final String OCCURRENCE_QUICK_DELETE_START = "OCCURRENCE_QUICK_DELETE_START";
    public static final String OCCURRENCE_QUICK_DELETE_COMPLETE = "OCCURRENCE_QUICK_DELETE_COMPLETE";
    public static final String OCCURRENCE_QUICK_DELETE_CANCEL = "OCCURRENCE_QUICK_DELETE_CANCEL";
    public static final String OCCURRENCE_DELETE_START = "OCCURRENCE_DELETE_START";
    public static final String OCCURRENCE_DELETE_COMPLETE = "OCCURRENCE_DELETE_COMPLETE";
    public static final String OCCURRENCE_DELETE_CANCEL = "OCCURRENCE_DELETE_CANCEL";
    public static final String OCCURRENCE_COPY_START = "OCCURRENCE_COPY_START";
    public static final String OCCURRENCE_COPY_COMPLETE = "OCCURRENCE_COPY_COMPLETE";
    public static final String OCCURRENCE_COPY_CANCEL = "OCCURRENCE_COPY_CANCEL";

    /**
     * Mirrors the occurrence block name for name with the SAFETYOBSERVATION prefix, fourteen
     * constants each.
     */
    public static final String SAFETYOBSERVATION_QUICK_COPY_BUTTON_PRESSED = "SAFETYOBSERVATION_QUICK_COPY_BUTTON_PRESSED";
    public static final String SAFETYOBSERVATION_QUICK_COPY_BUTTON_CANCELLED = "SAFETYOBSERVATION_QUICK_COPY_BUTTON_CANCELLED";
    public static final String SAFETYOBSERVATION_QUICK_COPY_START = "SAFETYOBSERVATION_QUICK_COPY_START";
    public static final String SAFETYOBSERVATION_QUICK_COPY_COMPLETE = "SAFETYOBSERVATION_QUICK_COPY_COMPLETE";
    public static final String SAFETYOBSERVATION_QUICK_COPY_CANCEL = "SAFETYOBSERVATION_QUICK_COPY_CANCEL";
    public static final String SAFETYOBSERVATION_QUICK_DELETE_START = "SAFETYOBSERVATION_QUICK_DELETE_START";
    public static final String SAFETYOBSERVATION_QUICK_DELETE_COMPLETE = "SAFETYOBSERVATION_QUICK_DELETE_COMPLETE";
    public static final String SAFETYOBSERVATION_QUICK_DELETE_CANCEL = "SAFETYOBSERVATION_QUICK_DELETE_CANCEL";
    public static final String SAFETYOBSERVATION_DELETE_START = "SAFETYOBSERVATION_DELETE_START";
    public static final String SAFETYOBSERVATION_DELETE_COMPLETE = "SAFETYOBSERVATION_DELETE_COMPLETE";
    public static final String SAFETYOBSERVATION_DELETE_CANCEL = "SAFETYOBSERVATION_DELETE_CANCEL";
    public static final String SAFETYOBSERVATION_COPY_START = "SAFETYOBSERVATION_COPY_START";
    public static final String SAFETYOBSERVATION_COPY_COMPLETE = "SAFETYOBSERVATION_COPY_COMPLETE";
    public static final String SAFETYOBSERVATION_COPY_CANCEL = "SAFETYOBSERVATION_COPY_CANCEL";

    /**
     * Checklists get only the delete triples, quick and plain; there are no copy or button names
     * for them.
     */
    public static final String CHECKLIST_QUICK_DELETE_START = "CHECKLIST_QUICK_DELETE_START";
    public static final String CHECKLIST_QUICK_DELETE_COMPLETE = "CHECKLIST_QUICK_DELETE_COMPLETE";
    public static final String CHECKLIST_QUICK_DELETE_CANCEL = "CHECKLIST_QUICK_DELETE_CANCEL";

    /**
     * Plain delete triple, in the same start, complete, cancel order as the quick one.
     */
    public static final String CHECKLIST_DELETE_START = "CHECKLIST_DELETE_START";
    public static final String CHECKLIST_DELETE_COMPLETE = "CHECKLIST_DELETE_COMPLETE";
    public static final String CHECKLIST_DELETE_CANCEL = "CHECKLIST_DELETE_CANCEL";
}
