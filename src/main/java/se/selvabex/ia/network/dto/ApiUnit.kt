/*
 * Gson model of one unit from the API, with an optional parent unit id.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiUnit(
    @SerializedName("UnitId")
    val id: Long,
    @SerializedName("UnitName")
    val name: String,
    @SerializedName("Recordable")
    val recordable: Boolean,
    @SerializedName("UnitIdParent")
    val parentId: Long?
)
