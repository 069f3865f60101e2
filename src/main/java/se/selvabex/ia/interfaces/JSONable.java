/*
 * Contract for objects that write into, and load from, JSON.
 */
package se.selvabex.ia.interfaces;

import android.net.Uri;

import org.json.JSONObject;

public interface JSONable {
   
   public JSONObject toJSON (JSONObject obj, Uri insert);
   
   public void setupByJSON (JSONObject objs);
}
