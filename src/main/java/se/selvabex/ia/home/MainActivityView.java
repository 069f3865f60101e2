/*
 * Callbacks for the main screen: show progress, and open a unit picker for copying.
 */
package se.selvabex.ia.home;

import java.util.List;

import se.selvabex.ia.models.Unit;

public interface MainActivityView {

    void mainShowProgressDialog();

    void openUnitPickerViewWithCopyIntent(List<Unit> availableUnits, String sendToUserId);

}
