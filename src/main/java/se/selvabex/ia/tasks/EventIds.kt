/*
 * Value pair of an event's integer id and its external string id.
 */
package se.selvabex.ia.tasks

data class EventIds(val id: Int, val externalId: String)
