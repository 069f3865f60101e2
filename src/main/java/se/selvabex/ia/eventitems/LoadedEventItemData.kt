/*
 * Carries a loaded event, its editable flag, row URI and user id to the click handlers.
 */
package se.selvabex.ia.eventitems

import android.net.Uri

import se.selvabex.ia.storage.EventLog

class LoadedEventItemData(val eventLog: EventLog, val editable: Boolean, val eventUri: Uri, val userId: String)
