/*
 * Holds one user's feature flags and company name and lets them travel between components as a
 * Parcelable. Values come from the ten-argument constructor or from a Parcel through CREATOR.
 * writeToParcel and the Parcel constructor must use the same field order. Only the two employment
 * flags can change after construction.
 */
package se.selvabex.ia.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements user permissions. Permissions are constructed by
 * a constructor containing booleans for permissions.
 */

public class Permissions implements Parcelable {
    /**
     * Required by Parcelable, so that Android can rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<Permissions> CREATOR = new Creator<Permissions>() {
        @Override
        public Permissions createFromParcel(Parcel in) {
            return new Permissions(in);
        }

        @Override
        public Permissions[] newArray(int size) {
            return new Permissions[size];
        }
    };

    private final boolean HasOccurrence;
    private final boolean HasRiskAnalysis;
    private final boolean HasSafetyObservation;
    private final String CompanyName;
    private final boolean hasActionOk;
    private final boolean hasInvestigationOk;
    private final boolean mapEnabledForCompany;
    private final boolean cameraEnabledForCompany;
    /**
     * Not final, unlike the other fields, because setEmploymentUnitOk and setEmploymentTypeOk
     * change these two flags after construction.
     */
    private boolean EmploymentUnitOk;
    private boolean EmploymentTypeOk;

    /**
     * The order of the arguments differs from the order in the Parcel, so positional callers must
     * follow this signature and not writeToParcel.
     */
    public Permissions(boolean hasOccurrence,
                       boolean hasRiskAnalysis,
                       boolean hasSafetyObservation,
                       boolean EmploymentUnitOk,
                       boolean EmploymentTypeOk,
                       String companyName,
                       boolean isActionOk,
                       boolean isInvestigationOk,
                       boolean mapEnabledForCompany,
                       boolean cameraEnabledForCompany) {
        this.HasOccurrence = hasOccurrence;
        this.HasRiskAnalysis = hasRiskAnalysis;
        this.HasSafetyObservation = hasSafetyObservation;
        this.EmploymentUnitOk = EmploymentUnitOk;
        this.EmploymentTypeOk = EmploymentTypeOk;
        this.CompanyName = companyName;
        this.hasActionOk = isActionOk;
        this.hasInvestigationOk = isInvestigationOk;
        this.mapEnabledForCompany = mapEnabledForCompany;
        this.cameraEnabledForCompany = cameraEnabledForCompany;
    }

    /**
     * Reads seven booleans as bytes, then the company name, then two more bytes, matching
     * writeToParcel exactly. Any mismatch in order shifts every later field.
     */
    protected Permissions(Parcel in) {
        HasOccurrence = in.readByte() != 0;
        HasRiskAnalysis = in.readByte() != 0;
        HasSafetyObservation = in.readByte() != 0;
        EmploymentUnitOk = in.readByte() != 0;
        EmploymentTypeOk = in.readByte() != 0;
        hasActionOk = in.readByte() != 0;
        hasInvestigationOk = in.readByte() != 0;
        // Read from the same position where writeToParcel writes it, after the investigation flag
        // and before the map flag.
        CompanyName = in.readString();
        mapEnabledForCompany = in.readByte() != 0;
        cameraEnabledForCompany = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (HasOccurrence ? 1 : 0));
        dest.writeByte((byte) (HasRiskAnalysis ? 1 : 0));
        dest.writeByte((byte) (HasSafetyObservation ? 1 : 0));
        dest.writeByte((byte) (EmploymentUnitOk ? 1 : 0));
        dest.writeByte((byte) (EmploymentTypeOk ? 1 : 0));
        dest.writeByte((byte) (hasActionOk ? 1 : 0));
        dest.writeByte((byte) (hasInvestigationOk ? 1 : 0));
        // writeString accepts a null company name, and the Parcel constructor reads it back as
        // null.
        dest.writeString(CompanyName);
        dest.writeByte((byte) (mapEnabledForCompany ? 1 : 0));
        dest.writeByte((byte) (cameraEnabledForCompany ? 1 : 0));
    }

    public boolean hasOccurrence() {
        return HasOccurrence;
    }

    public boolean hasRiskAnalysis() {
        return HasRiskAnalysis;
    }

    public boolean hasSafetyObservation() {
        return HasSafetyObservation;
    }

    public boolean isEmploymentUnitOk() {
        return EmploymentUnitOk;
    }

    public boolean isEmploymentTypeOk() {
        return EmploymentTypeOk;
    }

    /**
     * Returns the field set from the constructor's isActionOk argument.
     */
    public boolean isActionOk() {
        return hasActionOk;
    }

    public boolean isInvestigationOk() {
        return hasInvestigationOk;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    /**
     * This change is carried along by any later writeToParcel, because the field is written like
     * the others.
     */
    public void setEmploymentUnitOk(boolean employmentUnitOk) {
        EmploymentUnitOk = employmentUnitOk;
    }

    public void setEmploymentTypeOk(boolean employmentTypeOk) {
        EmploymentTypeOk = employmentTypeOk;
    }

    public boolean isMapEnabledForCompany() {
        return mapEnabledForCompany;
    }

    public boolean isCameraEnabledForCompany() { return cameraEnabledForCompany; }
}
