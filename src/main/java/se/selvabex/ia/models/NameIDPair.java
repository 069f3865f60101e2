/*
 * Holds an int id and a String name that can pass between Android components as a Parcel or
 * through Java serialization. The Parcel constructor reads the fields in the order writeToParcel
 * writes them, and CREATOR rebuilds instances from that stream.
 */
package se.selvabex.ia.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/**
 * An id with its name, such as an occurrence type, a reason or an employment type. Equal by id
 * and name.
 */
public class NameIDPair implements Parcelable, Serializable {
    private int id;
    private String name;

    public NameIDPair() {
    }

    public NameIDPair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads id, then name, the order writeToParcel writes them, so a new field has to be added to
     * both in the same position.
     */
    protected NameIDPair(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NameIDPair> CREATOR = new Creator<NameIDPair>() {
        @Override
        public NameIDPair createFromParcel(Parcel in) {
            return new NameIDPair(in);
        }

        @Override
        public NameIDPair[] newArray(int size) {
            return new NameIDPair[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NameIDPair that = (NameIDPair) o;

        return id == that.id && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so pairs with equal id and name hash alike; for example, id 2 with a
        // null name gives 31 * 2 + 0 = 62, because Objects.hashCode(null) is 0.
        return 31 * id + Objects.hashCode(name);
    }
}
