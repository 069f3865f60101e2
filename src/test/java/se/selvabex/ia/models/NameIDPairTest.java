/*
 * Round-trips a picker intent through a Parcel and checks that NameIDPair equality survives the
 * copy. The unparcelled pair with id 22 must match the original, while a pair with the same id but
 * another name, or the same name but another id, must not.
 */
package se.selvabex.ia.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.selvabex.ia.RecyclingPickerActivity;

/** A reason handed back by the picker (a parcelled copy) is still found in the list it came from. */
@RunWith(RobolectricTestRunner.class)
public class NameIDPairTest {

    @Test
    public void pickedCopyIsFoundInTheReasonList() {
        ArrayList<NameIDPair> reasons = new ArrayList<>(Arrays.asList(new NameIDPair(21, "Fall från höjd"), new NameIDPair(22, "Klämskada")));
        Intent intent = RecyclingPickerActivity.getIntentWithArrayData(RuntimeEnvironment.getApplication(), "Orsak", reasons);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start, otherwise createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Without this loader the extras cannot rebuild NameIDPair objects when they are read.
        copy.setExtrasClassLoader(NameIDPair.class.getClassLoader());
        ArrayList<NameIDPair> parcelled = copy.getParcelableArrayListExtra("se.selvabex.ia.extra_items");

        assertTrue(reasons.contains(parcelled.get(1)));
        assertFalse(reasons.contains(new NameIDPair(22, "Halka")));
        assertFalse(reasons.contains(new NameIDPair(23, "Klämskada")));
    }
}
