/*
 * Response wrapper holding the list under the EmploymentTypes JSON key.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiEmploymentTypeResponse(
        @SerializedName("EmploymentTypes") val employmentTypes: List<ApiEmploymentType>
)
