/*
 * One checklist question as mapped by Gson. Every field is nullable, so a missing JSON key leaves
 * that field null. The question text comes with its number, group, section and extra information.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiChecklistItem(
        @SerializedName("FtgChecklistId") val id: Long?,
        @SerializedName("No") val no: String?,
        @SerializedName("Question") val question: String?,
        @SerializedName("QuestionGroup") val questionGroup: String?,
        @SerializedName("QuestionId") val questionId: String?,
        @SerializedName("QuestionInformation") val questionInformation: String?,
        @SerializedName("QuestionSection") val questionSection: String?
)
