/*
 * Sends Flurry analytics events. It builds a short stack-trace parameter from an exception, picks
 * fixed event names for quick-delete steps by item type, and chooses photo events by the screen
 * that opened the image grid. It also wraps a single key and value into an event.
 */
package se.selvabex.ia.utils;

import android.content.ComponentName;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.HashMap;

import se.selvabex.ia.AddChecklistItemDescriptionActivity;
import se.selvabex.ia.SecurityObservationActivity;
import se.selvabex.ia.checklists.ChecklistActivity;
import se.selvabex.ia.imagegallery.ui.ImageGridActivity;
import se.selvabex.ia.occurrence.OccurrenceActivity;
import se.selvabex.ia.storage.EventLog;

public class FlurryUtils {

    /**
     * Uses the cause when there is one (one level only) and looks for the first frame whose class
     * contains "se.selvabex". It builds "class:method,exceptionClass,message", with "se.selvabex.ia.Foo"
     * becoming ".ia.Foo". The map stays empty if no such frame exists.
     */
    public static HashMap<String, String> makeFlurryParameterTrace(Throwable ex) {
        HashMap<String, String> flurryParams = new HashMap<String, String>(1);
        Throwable stackException = ex;
        if (ex.getCause() != null)
            stackException = ex.getCause();
        StackTraceElement[] stackTraceElements = stackException.getStackTrace();
        for (int i = 0; i < stackTraceElements.length; i++) {
            String packageName = stackTraceElements[i].getClassName();
            // The match uses contains, so inner and anonymous classes such as
            // "se.selvabex.ia.Foo$1" count as well.
            if (packageName.contains("se.selvabex")) {
                String stackTrace = stackTraceElements[i].getClassName().replace("se.selvabex" + ".", ".") + ":"
                        + stackTraceElements[i].getMethodName() + ","
                        + stackException.getClass().getName() + ","
                        + stackException.getMessage();
                int len = stackTrace.length();
                // Keeps only the last 200 characters. A 250-character string keeps characters 50
                // to 249, and anything shorter is kept whole.
                flurryParams.put("st", stackTrace.substring(Math.max(len - 200, 0), len));
                break;
            }
        }
        return flurryParams;
    }

    /**
     * Any type other than the three EventLog constants falls through the switch, and nothing is
     * logged.
     */
    public static void logQuickDeleteStart(int type) {
        switch (type) {
            case EventLog.TYPE_OCCURRENCE:
                FlurryAgent.logEvent("OCCURRENCE_QUICK_DELETE_START");
                break;
            case EventLog.TYPE_CHECKLIST:
                FlurryAgent.logEvent("CHECKLIST_QUICK_DELETE_START");
                break;
            case EventLog.TYPE_SECURITY_OBSERVATION:
                FlurryAgent.logEvent("SAFETYOBSERVATION_QUICK_DELETE_START");
                break;
        }
    }

    /**
     * Uses the same type mapping as logQuickDeleteStart, with COMPLETE event names, and logs
     * nothing for unknown types.
     */
    public static void logQuickDeleteComplete(int type) {
        switch (type) {
            case EventLog.TYPE_OCCURRENCE:
                FlurryAgent.logEvent("OCCURRENCE_QUICK_DELETE_COMPLETE");
                break;
            case EventLog.TYPE_CHECKLIST:
                FlurryAgent.logEvent("CHECKLIST_QUICK_DELETE_COMPLETE");
                break;
            case EventLog.TYPE_SECURITY_OBSERVATION:
                FlurryAgent.logEvent("SAFETYOBSERVATION_QUICK_DELETE_COMPLETE");
                break;
        }
    }

    /**
     * Uses the same type mapping again, with CANCEL event names, and unknown types are ignored.
     */
    public static void logQuickDeleteCancel(int type) {
        switch (type) {
            case EventLog.TYPE_OCCURRENCE:
                FlurryAgent.logEvent("OCCURRENCE_QUICK_DELETE_CANCEL");
                break;
            case EventLog.TYPE_CHECKLIST:
                FlurryAgent.logEvent("CHECKLIST_QUICK_DELETE_CANCEL");
                break;
            case EventLog.TYPE_SECURITY_OBSERVATION:
                FlurryAgent.logEvent("SAFETYOBSERVATION_QUICK_DELETE_CANCEL");
                break;
        }
    }

    /**
     * AddChecklistItemDescriptionActivity is checked first by type, whatever screen started it.
     * For any other grid, the event depends on getCallingActivity, which is null unless the grid
     * was started for a result. In that case, or when the caller is some other class, nothing is
     * logged.
     */
    public static void logTakeNewPhoto(ImageGridActivity imageGridActivity) {
        if (imageGridActivity instanceof AddChecklistItemDescriptionActivity) {
            FlurryAgent.logEvent("NEW_CHECKLISTITEM_TAKE_PHOTO");
        } else {
            ComponentName callingActivity = imageGridActivity.getCallingActivity();
            if (callingActivity != null) {
                String className = callingActivity.getClassName();
                if (OccurrenceActivity.class.getName().equals(className)) {
                    FlurryAgent.logEvent("NEW_OCCURRENCE_TAKE_PHOTO");
                } else if (SecurityObservationActivity.class.getName().equals(className)) {
                    FlurryAgent.logEvent("NEW_SAFETYOBSERVATION_TAKE_PHOTO");
                } else if (ChecklistActivity.class.getName().equals(className)) {
                    FlurryAgent.logEvent("NEW_CHECKLIST_TAKE_PHOTO");
                }
            }
        }
    }

    /**
     * Follows the same rules as logTakeNewPhoto, but logs the PICK_PHOTO event names.
     */
    public static void logPickExistingPhoto(ImageGridActivity imageGridActivity) {
        if (imageGridActivity instanceof AddChecklistItemDescriptionActivity) {
            FlurryAgent.logEvent("NEW_CHECKLISTITEM_PICK_PHOTO");
        } else {
            ComponentName callingActivity = imageGridActivity.getCallingActivity();
            if (callingActivity != null) {
                String className = callingActivity.getClassName();
                if (OccurrenceActivity.class.getName().equals(className)) {
                    FlurryAgent.logEvent("NEW_OCCURRENCE_PICK_PHOTO");
                } else if (SecurityObservationActivity.class.getName().equals(className)) {
                    FlurryAgent.logEvent("NEW_SAFETYOBSERVATION_PICK_PHOTO");
                } else if (ChecklistActivity.class.getName().equals(className)) {
                    FlurryAgent.logEvent("NEW_CHECKLIST_PICK_PHOTO");
                }
            }
        }
    }

    /**
     * Puts the single key and value into a new map and returns Flurry's record status, so the
     * caller can check whether the event was accepted.
     */
    public static FlurryEventRecordStatus logEvent(String key, String paramKey, String paramValue) {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put(paramKey, paramValue);
        return FlurryAgent.logEvent(key, map);
    }
}
