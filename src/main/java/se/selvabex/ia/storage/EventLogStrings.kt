/*
 * Holds event-log strings that are already read from resources, so they can be looked up by event
 * type and send state without a Context. create reads every resource once into three notification
 * lists and three labels. Because the object keeps only strings, it can be serialized and passed
 * along. getNotificationOfEventType first picks a list by state, then indexes that list by event
 * type, so each list position must match the numeric value of the corresponding EventLog type
 * constant.
 */
package se.selvabex.ia.storage

import android.content.Context

import java.io.Serializable

import se.selvabex.ia.R

/**
 * Labels and notification texts for the event log, read from a Context.
 */
class EventLogStrings(
    private val notificationsSuccess: List<String>,
    private val notificationsFailed: List<String>,
    private val notificationsSending: List<String>,
    private val typeOccurrenceLabel: String,
    private val typeChecklistLabel: String,
    private val typeSecurityObservationLabel: String
) : Serializable {
    /**
     * Fallback text returned when the event type falls outside the chosen list, for example type 5
     * or -1 when the list has three entries.
     */
    private val unknownNotification = "Failed to fetch sub header"

    // Event type 0 is an occurrence, 1 a checklist, 2 a security observation
    fun getLabelOfEventType(eventType: Int): String {
        // An unknown event type gives an empty label rather than an error.
        return when (eventType) {
            EventLog.TYPE_OCCURRENCE -> typeOccurrenceLabel
            EventLog.TYPE_CHECKLIST -> typeChecklistLabel
            EventLog.TYPE_SECURITY_OBSERVATION -> typeSecurityObservationLabel
            else -> ""
        }
    }

    // Event state 0 is sending, 1 is success, anything else has failed
    fun getNotificationOfEventType(eventType: Int, eventState: Int): String {
        val notificationList = if (eventState == EventLog.EVENT_STATUS_SUCCESS) {
            notificationsSuccess
        } else if (eventState == EventLog.EVENT_STATUS_PENDING) {
            notificationsSending
        } else {
            notificationsFailed
        }
        // getOrNull handles negative and too-large indexes the same way; with the lists built by
        // create, index 2 in the success state gives the security observation text.
        return notificationList.getOrNull(eventType) ?: unknownNotification
    }

    companion object {
        /**
         * All three lists are filled in the same order (occurrence, checklist, security
         * observation); reordering one list changes which text a type gets in that state.
         */
        fun create(context: Context): EventLogStrings {
            val notificationsSuccess: MutableList<String> = ArrayList()
            notificationsSuccess.add(context.getString(R.string.noti_occurrence_new_created))
            notificationsSuccess.add(context.getString(R.string.noti_checklist_new_created))
            notificationsSuccess.add(context.getString(R.string.noti_security_observation_new_created))
            val notificationsFailed: MutableList<String> = ArrayList()
            notificationsFailed.add(context.getString(R.string.noti_occurrence_new_fail))
            notificationsFailed.add(context.getString(R.string.noti_checklist_new_fail))
            notificationsFailed.add(context.getString(R.string.noti_security_observation_new_fail))

            val notificationsSending: MutableList<String> = ArrayList()
            notificationsSending.add(context.getString(R.string.noti_occurrence_new_sending))
            notificationsSending.add(context.getString(R.string.noti_checklist_new_sending))
            notificationsSending.add(context.getString(R.string.noti_security_observation_new_sending))

            return EventLogStrings(
                notificationsSuccess,
                notificationsFailed,
                notificationsSending,
                context.getString(R.string.new_occurrence),
                context.getString(R.string.new_checklist),
                context.getString(R.string.new_security_observation)
            )
        }
    }
}
