/*
 * Checklist summary from the backend: its display name, its id and a flag for actions.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiChecklist(
        @SerializedName("CheckListName") val checkListName: String,
        @SerializedName("FtgChecklistId") val checklistId: Long,
        @SerializedName("HasActions") val hasActions: Boolean
)
