/*
 * Turns server JSON responses into model lists and maps, and writes the current user's details
 * into an outgoing occurrence object. Each parser appends entries as it walks its array and logs
 * any error it catches. A missing or unreadable field therefore ends parsing, and the caller gets
 * the entries read before it, or an empty result if the top-level array is missing. None of the
 * methods passes a JSONException on to the caller, and updateNameAndEmail changes the passed
 * object in place.
 */
package se.selvabex.ia.utils

import android.util.Log

import org.json.JSONException
import org.json.JSONObject

import se.selvabex.ia.models.AfaCategory
import se.selvabex.ia.models.NameIDPair
import se.selvabex.ia.models.Occurrence
import se.selvabex.ia.models.Unit
import se.selvabex.ia.occurrence.OccurrenceTypeModel
import se.selvabex.ia.user.UserModel

import timber.log.Timber

object JsonUtils {
    /**
     * A null object or a missing Units key gives an empty list; a unit lacking UnitName, UnitId or
     * Recordable stops parsing and keeps the units read before it.
     */
    @JvmStatic
    fun getUnitsFromJSONObject(jsonObject: JSONObject?): ArrayList<Unit> {
        val units = ArrayList<Unit>()
        if (jsonObject != null) {
            try {
                val jsonArray = jsonObject.getJSONArray("Units")
                val size = jsonArray.length()
                if (size > 0) {
                    var i = 0
                    do {
                        // i is advanced during the read, so the loop condition tests the next
                        // index; the size check above keeps an empty array from reading element 0.
                        val jsonUnit = jsonArray.getJSONObject(i++)
                        val name = jsonUnit.getString("UnitName")
                        val id = jsonUnit.getInt("UnitId")
                        // -1 when the unit has no parent
                        val parentUnitId = if (jsonUnit.isNull("UnitIdParent")) -1 else jsonUnit.getInt("UnitIdParent")
                        val isRecordable = jsonUnit.getBoolean("Recordable")
                        units.add(Unit(id, parentUnitId, name, isRecordable))
                    } while (i < size)
                }
            } catch (e: JSONException) {
                Log.e("AFA", "Error", e)
            }
        }
        return units
    }

    /**
     * Maps each EmploymentTypes entry to a NameIDPair with the id first and the name second, in
     * array order.
     */
    @JvmStatic
    fun getEmploymentTypesFromJSONObject(data: JSONObject): ArrayList<NameIDPair> {
        val employmentTypes = ArrayList<NameIDPair>()
        try {
            val jsonArray = data.getJSONArray("EmploymentTypes")
            val size = jsonArray.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val employmentTypeObject = jsonArray.getJSONObject(i)
                    val name = employmentTypeObject.getString("EmploymentType")
                    val id = employmentTypeObject.getInt("EmploymentTypeId")
                    employmentTypes.add(NameIDPair(id, name))
                }
            }
        } catch (e: JSONException) {
            Log.e("AFA", "Error", e)
        }
        return employmentTypes
    }

    @JvmStatic
    fun getOccurrenceTypesFromJSONObject(jsonObject: JSONObject): ArrayList<OccurrenceTypeModel> {
        val typeList = ArrayList<OccurrenceTypeModel>()
        try {
            val jsonArray = jsonObject.getJSONArray("OccurrenceTypes")
            val size = jsonArray.length()
            if (size > 0) {
                var i = 0
                do {
                    // An element that is not a JSON object throws ClassCastException, which the
                    // JSONException handler below does not catch, so it reaches the caller.
                    val innerJSONObject = jsonArray.get(i++) as JSONObject
                    val occurrenceTypeId = innerJSONObject.getInt("OccurrenceTypeId")
                    val occurrenceName = innerJSONObject.getString("OccurrenceType")
                    val hasAction = innerJSONObject.getBoolean("HasAction")
                    val hasInvestigation = innerJSONObject.getBoolean("HasInvestigation")
                    // The description is null both when the key is absent and when it holds JSON
                    // null.
                    val occurrenceNameDescription: String? =
                        if (innerJSONObject.has("OccurrenceNameDescription") && !innerJSONObject.isNull("OccurrenceNameDescription"))
                            innerJSONObject.getString("OccurrenceNameDescription")
                        else
                            null

                    // Occurrence type 13 is left out of the list
                    if (occurrenceTypeId != Occurrence.TYPE_SECURITY_OBSERVATION_ID) {
                        typeList.add(
                            OccurrenceTypeModel(
                                occurrenceName,
                                occurrenceTypeId,
                                hasAction,
                                hasInvestigation,
                                occurrenceNameDescription
                            )
                        )
                    }

                } while (i < size)
            }
        } catch (e: JSONException) {
            Log.e("AFA", "Error", e)
        }
        return typeList
    }

    /**
     * Groups categories by OccurrenceTypeId and keeps array order within each group: entries for
     * types 4, 7, 4 give {4: [first, third], 7: [second]}. Unlike the other parsers, this one
     * catches every Throwable, so any failure keeps the groups built so far.
     */
    @JvmStatic
    fun getOccurrenceCategories(data: JSONObject): HashMap<Int, ArrayList<AfaCategory>> {
        val occurrenceCategories = HashMap<Int, ArrayList<AfaCategory>>()
        try {
            val jsonArray = data.getJSONArray("Categories")
            val size = jsonArray.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val categoryObject = jsonArray.getJSONObject(i)
                    val occurrenceTypeId = categoryObject.getInt("OccurrenceTypeId")
                    // The list is created and stored the first time a type appears, so later
                    // entries of that type are added to the same list.
                    var categories = occurrenceCategories[occurrenceTypeId]
                    if (categories == null) {
                        categories = ArrayList()
                        occurrenceCategories[occurrenceTypeId] = categories
                    }
                    categories.add(
                        AfaCategory(
                            categoryObject.getString("Category"),
                            categoryObject.getInt("CategoryId"),
                            occurrenceTypeId
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            Log.e("AFA", "Error", e)
        }
        return occurrenceCategories
    }

    /**
     * Keeps only reasons whose OccurrenceTypeId equals the security observation id, each as a
     * NameIDPair of ReasonId and ReasonName; an empty array logs a warning and returns an empty
     * list.
     */
    @JvmStatic
    fun getSecurityObservationTypesFromJSONObject(result: JSONObject): ArrayList<NameIDPair> {
        val securityObservationTypeList = ArrayList<NameIDPair>()
        try {
            val reasonAndDivergenceTypes = result.getJSONArray("ReasonAndDivergenceTypes")
            if (reasonAndDivergenceTypes.length() == 0) {
                ALog.w("could not retrieve ReasonAndDivergenceTypes data!")
                return securityObservationTypeList
            }

            val size = reasonAndDivergenceTypes.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val innerJSONObject = reasonAndDivergenceTypes.get(i) as JSONObject

                    val occurrenceTypeId = innerJSONObject.getInt("OccurrenceTypeId")
                    if (occurrenceTypeId == Occurrence.TYPE_SECURITY_OBSERVATION_ID) {
                        val reasonId = innerJSONObject.getInt("ReasonId")
                        val reasonName = innerJSONObject.getString("ReasonName")
                        securityObservationTypeList.add(
                            NameIDPair(
                                reasonId,
                                reasonName
                            )
                        )
                    }
                }
            }
        } catch (e: JSONException) {
            Log.e("AFA", "Error", e)
        }
        return securityObservationTypeList
    }

    /**
     * Reads the same ReasonAndDivergenceTypes array but keeps every entry, grouped by occurrence
     * type. Reasons (1, type 5), (2, type 8) and (3, type 5) give {5: [1, 3], 8: [2]}, with each
     * pair built from ReasonId and ReasonName.
     */
    @JvmStatic
    fun getOccurrenceReasonTypesFromJSONObject(result: JSONObject): HashMap<Int, ArrayList<NameIDPair>> {
        val occurrenceReasonTypeMap = HashMap<Int, ArrayList<NameIDPair>>()
        try {
            val reasonAndDivergenceTypes = result.getJSONArray("ReasonAndDivergenceTypes")
            if (reasonAndDivergenceTypes.length() == 0) {
                ALog.w("could not retrieve ReasonAndDivergenceTypes data!")
                return occurrenceReasonTypeMap
            }

            val size = reasonAndDivergenceTypes.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val innerJSONObject = reasonAndDivergenceTypes.get(i) as JSONObject

                    val occurrenceTypeId = innerJSONObject.getInt("OccurrenceTypeId")
                    val reasonId = innerJSONObject.getInt("ReasonId")
                    val reasonName = innerJSONObject.getString("ReasonName")
                    val nameIDPair = NameIDPair(reasonId, reasonName)
                    var reasonNameList: ArrayList<NameIDPair>?

                    reasonNameList =
                        if (occurrenceReasonTypeMap.containsKey(occurrenceTypeId)) {
                            occurrenceReasonTypeMap[occurrenceTypeId]
                        } else {
                            ArrayList()
                        }

                    // The non-null assertion holds because a stored list is never null; the put is
                    // needed only for a newly created list and maps an existing one to itself.
                    reasonNameList!!.add(nameIDPair)
                    occurrenceReasonTypeMap[occurrenceTypeId] = reasonNameList
                }
            }
        } catch (e: JSONException) {
            Log.e("AFA", "Error", e)
        }
        return occurrenceReasonTypeMap
    }

    /**
     * Requires an Occurrence key holding a JSON object. A missing key is logged and leaves
     * jsonObject unchanged, while a value of another type throws ClassCastException to the caller.
     */
    @JvmStatic
    fun updateNameAndEmail(jsonObject: JSONObject, userModel: UserModel) {
        try {
            val inner = jsonObject["Occurrence"] as JSONObject
            inner.put("Email", userModel.email)

            with(userModel) {
                // The name goes into ContactPerson when that field is present, otherwise into Name
                if (inner.opt("ContactPerson") != null) inner.put("ContactPerson", name)
                else inner.put("Name", name)

                // The employment ids are written whether the name went to ContactPerson or to
                // Name.
                inner.put("EmploymentUnitId", employmentUnitId)
                inner.put("EmploymentTypeId", employmentTypeId)
            }

            jsonObject.put("Occurrence", inner)
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }
}
