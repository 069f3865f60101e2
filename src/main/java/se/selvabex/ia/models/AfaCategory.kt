/*
 * Category value with a name and two ids that can be passed between Android components, either
 * serialized or parcelled, and sorted by name.
 */
package se.selvabex.ia.models

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class AfaCategory(val categoryName: String, val categoryId: Int, val occurrenceTypeId: Int) : Serializable, Parcelable, Comparable<AfaCategory> {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryName)
        parcel.writeInt(categoryId)
        parcel.writeInt(occurrenceTypeId)
    }

    /**
     * Ordering uses only categoryName with String's case-sensitive comparison, so categories that
     * differ only in their ids compare as equal.
     */
    override fun compareTo(other: AfaCategory): Int {
        return categoryName.compareTo(other.categoryName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AfaCategory> {
            override fun createFromParcel(parcel: Parcel): AfaCategory {
                // Fields are read back in the same order writeToParcel wrote them; a null name in
                // the parcel throws here.
                return AfaCategory(parcel.readString()!!, parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<AfaCategory?> {
                return arrayOfNulls(size)
            }

        }
    }
}
