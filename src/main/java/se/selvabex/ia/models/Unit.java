/*
 * Immutable unit node with an id, a parent id, a display name and a recordable flag, which can be
 * passed between Android components as a Parcelable and sorted by name. The nested Type enum
 * holds, for occurrence units and for employment units, the content provider Uri and the column
 * names of each kind.
 */
package se.selvabex.ia.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import se.selvabex.ia.storage.AfaContentProvider;

public class Unit implements Comparable<Unit>, Parcelable {
    public enum Type {
        OCCURRENCE(AfaContentProvider.OCC_UNIT_CONTENT_URI, "occurrenceUnit", "occ_internalId", "occ_internalId_parent", "occurrence_unit_recordable"),
        EMPLOYMENT(AfaContentProvider.EMP_UNIT_CONTENT_URI, "employmentUnit", "emp_internalId", "emp_internalId_parent", "employment_unit_recordable");

        private final Uri uri;
        private final String nameColumn;
        private final String internalIdColumn;
        private final String parentIdColumn;
        private final String recordableColumn;

        Type(final Uri uri, final String nameColumn, final String internalIdColumn, final String parentIdColumn, final String recordableColumn) {
            this.uri = uri;
            this.nameColumn = nameColumn;
            this.internalIdColumn = internalIdColumn;
            this.parentIdColumn = parentIdColumn;
            this.recordableColumn = recordableColumn;
        }

        public Uri getUri() {
            return uri;
        }

        public String getNameColumn() {
            return nameColumn;
        }

        public String getInternalIdColumn() {
            return internalIdColumn;
        }

        public String getParentIdColumn() {
            return parentIdColumn;
        }

        public String getRecordableColumn() {
            return recordableColumn;
        }
    }

    private final int internalId;
    private final int parentId;
    private final String name;
    private final boolean recordable;

    public Unit(int internalId, int parentId, String name, boolean recordable) {
        this.internalId = internalId;
        this.parentId = parentId;
        this.name = name;
        this.recordable = recordable;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one method without
     * the other garbles every field read after the change.
     */
    protected Unit(Parcel in) {
        internalId = in.readInt();
        parentId = in.readInt();
        name = in.readString();
        recordable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(internalId);
        dest.writeInt(parentId);
        dest.writeString(name);
        // The flag travels as a single byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (recordable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    public int getInternalId() {
        return internalId;
    }

    public int getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public boolean isRecordable() {
        return recordable;
    }

    /**
     * Orders by name alone, so two different units with equal names compare as 0 even though
     * equals tells them apart by internal id.
     */
    @Override
    public int compareTo(Unit another) {
        return getName().compareTo(another.getName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Unit unit = (Unit) o;

        // The parent id and recordable flag are ignored, so two units with the same id and name
        // are equal even when their parents differ; hashCode uses the same two fields to stay
        // consistent with this.
        return internalId == unit.internalId && name.equals(unit.name);
    }

    @Override
    public int hashCode() {
        int result = internalId;
        result = 31 * result + name.hashCode();
        return result;
    }
}
