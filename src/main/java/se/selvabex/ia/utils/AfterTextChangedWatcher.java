package se.selvabex.ia.utils;

import android.text.TextWatcher;

/**
 * Subclasses only implement afterTextChanged; the other two callbacks are no-ops.
 */
public abstract class AfterTextChangedWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
