package se.selvabex.ia.interfaces;

/**
 * Implemented by input pages; ProposedSolutionFragment always answers false.
 */
public interface EntryHolder {

   /**
    * Checks if object need more data set by the user.
    */
   public boolean needMoreData ();
}
