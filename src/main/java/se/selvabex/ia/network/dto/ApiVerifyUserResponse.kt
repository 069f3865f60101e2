/*
 * Gson model of the verify-user reply, read field by field through the SerializedName keys. It
 * holds flags saying whether the sent employment unit and type were accepted, flags for which
 * features the company has enabled or available, and the company name.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiVerifyUserResponse(
    @SerializedName("EmploymentUnitOK")
    val employmentUnitOK: Boolean,
    @SerializedName("HasOccurrence")
    val hasOccurrence: Boolean,
    @SerializedName("HasRiskAnalysis")
    val hasRiskAnalysis: Boolean,
    @SerializedName("HasSafetyObservation")
    val hasSafetyObservation: Boolean,
    @SerializedName("EmploymentTypeOK")
    val employmentTypeOK: Boolean,
    @SerializedName("CompanyName")
    val companyName: String,
    @SerializedName("ActionOk")
    val actionOk: Boolean,
    @SerializedName("CameraEnabledForCompany")
    val cameraEnabledForCompany: Boolean,
    @SerializedName("InvestigationOk")
    val investigationOk: Boolean,
    @SerializedName("MapEnabledForCompany")
    val mapEnabledForCompany: Boolean
)
