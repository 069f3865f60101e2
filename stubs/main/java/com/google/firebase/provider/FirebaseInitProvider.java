// Stand-in for Firebase's init provider: like the real one it is created with the app and hands the
// app's Context to Firebase, here so that the device token is made once and kept in the app's
// preferences (the real token comes from the push service on the device).
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;

public class FirebaseInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        SharedPreferences prefs = getContext().getSharedPreferences("firebase_stand_in", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        FirebaseInstanceId.getInstance().setToken(token);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
