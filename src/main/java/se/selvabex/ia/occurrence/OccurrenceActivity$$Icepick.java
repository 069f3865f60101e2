/*
 * Writes OccurrenceActivity's eventLog field into a Bundle as a Serializable and reads it back,
 * under a key prefixed with this class's name.
 */
package se.selvabex.ia.occurrence;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import se.selvabex.ia.storage.EventLog;

public class OccurrenceActivity$$Icepick<T extends OccurrenceActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
private static final Injector.Helper H = new Injector.Helper("se.selvabex.ia.occurrence.OccurrenceActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means nothing was saved, so neither the field nor the parent injector is
    // touched.
    if (state == null) {
      return;
    }
    target.eventLog = (EventLog) H.getSerializable(state, "eventLog");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "eventLog", target.eventLog);
  }
}
