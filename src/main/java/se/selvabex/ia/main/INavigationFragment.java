package se.selvabex.ia.main;

/**
 * An identifiable fragment intercept and consume "back" navigation.
 * Consume back means that the fragment itself handles "back" navigation.
 */
public interface INavigationFragment {

    /**
     * Called when fragment is visible and back arrow pressed.
     *
     * @return true if fragment consumed "go back" event, false otherwise.
     */
    boolean onBackPressed();
}
