/*
 * Moves the fragment's @State fields into a Bundle and back again. save lets the superclass write
 * its part first, then puts each field under its own field-name key, using the putter that matches
 * the field's type. restore reads the same keys back with the matching getters and casts, then
 * lets the superclass restore. A field's key, type and getter must stay the same in both methods,
 * or restore reads nothing or a value of the wrong type.
 */
package se.selvabex.ia.fragments;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import icepick.Bundler;
import icepick.Injector;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import se.selvabex.ia.models.AfaCategory;
import se.selvabex.ia.models.NameIDPair;
import se.selvabex.ia.models.Unit;
import se.selvabex.ia.occurrence.OccurrenceViewConfig;

public class OccurrenceDescriptionFragment$$Icepick<T extends OccurrenceDescriptionFragment> extends Injector.Object<T> {
  /**
   * Map of custom bundlers handed to the helper. Nothing is put into it here, so every field goes
   * through the helper's built-in typed put and get methods.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  /**
   * The helper is built with this class's qualified name plus a trailing dot, and with the bundler
   * map. Every put and get below goes through it, with the plain field name as the key.
   */
  private static final Injector.Helper H = new Injector.Helper("se.selvabex.ia.fragments.OccurrenceDescriptionFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null state, as on a first creation, leaves every field at the value the fragment gave it:
    // the empty lists and maps, null references, and false for mIsModified.
    if (state == null) return;
    target.mOccurrenceViewConfig = (OccurrenceViewConfig) H.getParcelable(state, "mOccurrenceViewConfig");
    target.mImageAttachments = H.getParcelableArrayList(state, "mImageAttachments");
    target.mOccurrenceUnit = (Unit) H.getParcelable(state, "mOccurrenceUnit");
    target.mOccurrenceType = (NameIDPair) H.getParcelable(state, "mOccurrenceType");
    target.mLocation = (LatLng) H.getParcelable(state, "mLocation");
    target.mOccurrenceDate = (Date) H.getSerializable(state, "mOccurrenceDate");
    target.mOccurrenceTypes = H.getParcelableArrayList(state, "mOccurrenceTypes");
    target.mIsModified = H.getBoolean(state, "mIsModified");
    target.mOccurrenceName = H.getString(state, "mOccurrenceName");
    target.mInjuredPerson = H.getString(state, "mInjuredPerson");
    target.mCourseOfEvents = H.getString(state, "mCourseOfEvents");
    target.mInvolvedCause = H.getString(state, "mInvolvedCause");
    target.mPerSolutionText = H.getString(state, "mPerSolutionText");
    target.mReasons = H.getParcelableArrayList(state, "mReasons");
    target.mSelectedReason = (NameIDPair) H.getParcelable(state, "mSelectedReason");
    target.mType = (NameIDPair) H.getParcelable(state, "mType");
    target.mSelectedCategory = (AfaCategory) H.getParcelable(state, "mSelectedCategory");
    // The two maps come back as Serializable and are cast to raw HashMap, so their key and element
    // types are not checked here.
    target.mCausesMap = (HashMap) H.getSerializable(state, "mCausesMap");
    target.mCategoriesMap = (HashMap) H.getSerializable(state, "mCategoriesMap");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // Superclass state is written before these fields, while restore reads these fields before
    // calling the superclass.
    super.save(target, state);
    H.putParcelable(state, "mOccurrenceViewConfig", target.mOccurrenceViewConfig);
    H.putParcelableArrayList(state, "mImageAttachments", target.mImageAttachments);
    H.putParcelable(state, "mOccurrenceUnit", target.mOccurrenceUnit);
    H.putParcelable(state, "mOccurrenceType", target.mOccurrenceType);
    H.putParcelable(state, "mLocation", target.mLocation);
    H.putSerializable(state, "mOccurrenceDate", target.mOccurrenceDate);
    H.putParcelableArrayList(state, "mOccurrenceTypes", target.mOccurrenceTypes);
    H.putBoolean(state, "mIsModified", target.mIsModified);
    H.putString(state, "mOccurrenceName", target.mOccurrenceName);
    H.putString(state, "mInjuredPerson", target.mInjuredPerson);
    H.putString(state, "mCourseOfEvents", target.mCourseOfEvents);
    H.putString(state, "mInvolvedCause", target.mInvolvedCause);
    H.putString(state, "mPerSolutionText", target.mPerSolutionText);
    H.putParcelableArrayList(state, "mReasons", target.mReasons);
    H.putParcelable(state, "mSelectedReason", target.mSelectedReason);
    H.putParcelable(state, "mType", target.mType);
    H.putParcelable(state, "mSelectedCategory", target.mSelectedCategory);
    H.putSerializable(state, "mCausesMap", target.mCausesMap);
    H.putSerializable(state, "mCategoriesMap", target.mCategoriesMap);
  }
}
