/*
 * Holds three display flags that subclasses return to the occurrence screen, and is Parcelable so
 * they can cross component boundaries. Each flag is written as 1 or 0 and read back in the same
 * order, where nonzero means true.
 */
package se.selvabex.ia.occurrence

import android.os.Parcel
import android.os.Parcelable

data class OccurrenceViewConfig(
    val isCopy: Boolean,
    val isEditable: Boolean,
    val isPrefillUnits: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isCopy) 1 else 0)
        parcel.writeInt(if (isEditable) 1 else 0)
        parcel.writeInt(if (isPrefillUnits) 1 else 0)
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<OccurrenceViewConfig> {
        override fun createFromParcel(parcel: Parcel): OccurrenceViewConfig {
            return OccurrenceViewConfig(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<OccurrenceViewConfig?> {
            return arrayOfNulls(size)
        }
    }
}
