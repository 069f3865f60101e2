/*
 * Employment type with its name and integer id, mapped from JSON by Gson.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiEmploymentType(
        @SerializedName("EmploymentType") val name: String,
        @SerializedName("EmploymentTypeId") val id: Int
)
