/*
 * Supplies a two-page pager: position 0 is an OccurrenceDescriptionFragment and position 1 a
 * ProposedSolutionFragment. getItem builds a new fragment for each call and marks it to be
 * retained across configuration changes.
 */
package se.selvabex.ia.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;

import se.selvabex.ia.fragments.OccurrenceDescriptionFragment;
import se.selvabex.ia.fragments.ProposedSolutionFragment;

public class OccurrenceAdapter extends FragmentPagerAdapter {
   
   public OccurrenceAdapter (FragmentManager fm) {
      super(fm);
   }
   
   @Override
   public Fragment getItem (int index) {
      
      SherlockFragment fragment = null;
      switch (index) {
      case 0:
         fragment = new OccurrenceDescriptionFragment();
         ((OccurrenceDescriptionFragment) fragment).setRetainInstance(true);
         break;
         
      case 1:
         fragment = new ProposedSolutionFragment();
         ((ProposedSolutionFragment) fragment).setRetainInstance(true);
         break;
      }
        
      return fragment;
   }

 
   @Override
   public int getCount () {
      // Matches the two cases in getItem, so the pager only asks for positions 0 and 1.
      return 2;
   }
 
  
}
