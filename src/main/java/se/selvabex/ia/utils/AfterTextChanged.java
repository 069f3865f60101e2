/*
 * Turns a one-method lambda into a TextWatcher: listen wraps it in an AfterTextChangedWatcher that
 * forwards only the afterTextChanged calls.
 */
package se.selvabex.ia.utils;

import android.text.Editable;
import android.text.TextWatcher;

public interface AfterTextChanged {
    void afterTextChanged(Editable s);

    static TextWatcher listen(final AfterTextChanged listener) {
        return new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                listener.afterTextChanged(s);
            }
        };
    }
}
