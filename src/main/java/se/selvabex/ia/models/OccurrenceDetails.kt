/*
 * Bundles units, occurrence types and Int-keyed category and cause lists into one value.
 */
package se.selvabex.ia.models

import se.selvabex.ia.occurrence.OccurrenceTypeModel

data class OccurrenceDetails(
        val units: ArrayList<Unit>,
        val categories: HashMap<Int, ArrayList<AfaCategory>>,
        val occurrenceTypes: ArrayList<OccurrenceTypeModel>,
        val causeList: HashMap<Int, ArrayList<NameIDPair>>
)
