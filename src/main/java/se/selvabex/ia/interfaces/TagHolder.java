package se.selvabex.ia.interfaces;

/**
 * Interface for UI-controlled objects in order to have correct 
 * reference to Fragments.
 *
 */
public interface TagHolder {

   /**
    * Saves the Fragment tag in the UI.
    */
   public void saveTag (String tag);
}
