/*
 * Holds an immutable occurrence type that can pass between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must use the same field order: type name, id, action
 * flag, investigation flag, then the optional description.
 */
package se.selvabex.ia.occurrence

import android.os.Parcel
import android.os.Parcelable

data class OccurrenceTypeModel(
    val occurrenceType: String,
    val occurrenceTypeId: Int,
    val hasAction: Boolean = false,
    val hasInvestigation: Boolean = false,
    val occurrenceNameDescription: String? = null
) : Parcelable {
    /**
     * This is true whenever a description was supplied, including an empty one, because only null
     * counts as absent.
     */
    fun hasOccurrenceNameDescription(): Boolean {
        return occurrenceNameDescription != null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(occurrenceType)
        parcel.writeInt(occurrenceTypeId)
        // Booleans are written as ints, 1 for true and 0 for false, and reading treats any nonzero
        // value as true.
        parcel.writeInt(if (hasAction) 1 else 0)
        parcel.writeInt(if (hasInvestigation) 1 else 0)
        parcel.writeString(occurrenceNameDescription)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OccurrenceTypeModel> =
            object : Parcelable.Creator<OccurrenceTypeModel> {
                override fun createFromParcel(parcel: Parcel): OccurrenceTypeModel {
                    // The non-null assertion throws if the parcel holds null for the type name,
                    // while the description may come back null.
                    return OccurrenceTypeModel(
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<OccurrenceTypeModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
