package se.selvabex.ia.main;

import androidx.fragment.app.Fragment;

/**
 * Fragments leave back navigation to their activity unless they override onBackPressed.
 */
public abstract class BaseFragment extends Fragment implements INavigationFragment {
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
