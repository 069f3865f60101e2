/*
 * Records one reported occurrence: a timestamp, an optional location, an image Uri and a unit id.
 * accumulateJson writes the date, time, unit id and coordinates into a given JSON object.
 * getLocationAdress turns the location into "address, area" text through a Geocoder. deletePhoto
 * removes the image file named in a content row, and needMoreInformation reports whether a unit id
 * is still unset.
 */
package se.selvabex.ia.storage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.utils.FileUtils;
import se.selvabex.ia.utils.FlurryUtils;

public class Occurrence {

	public Date date = new Date();
	public GeoPoint userLocation = null;
	public Uri imageUri = null;

	public int internalOccUnitId = 0;

	/**
	 * The two patterns split the one date into the "Date" and "Time" JSON fields, using the
	 * default locale and time zone.
	 */
	private SimpleDateFormat simpleJsonTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat simpleTimeFormat  = new SimpleDateFormat("HH:mm");
	
	
	
	public JSONObject accumulateJson(JSONObject object) {
		try {
				object.accumulate("Date",simpleJsonTimeFormat.format(this.date));
				object.accumulate("OccurrenceUnitId",this.internalOccUnitId );
			    if(userLocation != null) {
					// GeoPoint stores microdegrees, so dividing by 1E6 gives degrees: 59329300
					// becomes 59.3293.
					object.accumulate("PositionLat", userLocation.getLatitudeE6() / 1E6);
					object.accumulate("PositionLong", userLocation.getLongitudeE6() / 1E6);
				} else {
					object.accumulate("PositionLat", JSONObject.NULL);
					object.accumulate("PositionLong", JSONObject.NULL);	
				}
					
				object.accumulate("Time",simpleTimeFormat.format(this.date));

		} catch (JSONException e) {
			// On failure the object is returned with whatever keys were added before the error.
			FlurryUtils.logCaughtException(e);
			e.printStackTrace();
		}
		
		return object;
	}
	
	
	public String getLocationAdress(Geocoder geocoder) {
		final int ADRESS_LINE =0;
		try {
			// userLocation must be set before calling; at most one result is requested.
			List<Address> addrList = geocoder.getFromLocation(userLocation.getLatitudeE6() / 1E6f, userLocation.getLongitudeE6() / 1E6f, 1);
			Address address = addrList.get(0);
			String adress = address.getAddressLine(ADRESS_LINE);
			String city = address.getSubAdminArea();
			// The area falls back from sub-admin area to admin area to country name.
			if(city == null) {
				city = address.getAdminArea();
			}
			if(city == null) {
				city = address.getCountryName();
			}
			return adress + ", " + city;
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static void deletePhoto(Uri uri, ContentResolver cr) {

		final Uri occuranceTakenUri = uri;
		final String[] projection = { "_id", "eventImageUri" };
		// The row at the Uri must have an "eventImageUri" column; only the first row is examined.
		Cursor c = cr.query(occuranceTakenUri, projection, null, null, null);
		if (c.moveToFirst()) {
			int paramInt = c.getColumnIndex("eventImageUri");
			String str = c.getString(paramInt);
			// only files created by the app are removed
			if (str != null && !str.isEmpty() && str.contains("ia-")) {
				FileUtils.deleteFileIfExists(Uri.parse(str));
			}
		}
		c.close();
	}
	
	public boolean needMoreInformation() {
		// 0 is the default id and means no unit has been chosen yet.
		return internalOccUnitId == 0;
	}
}
