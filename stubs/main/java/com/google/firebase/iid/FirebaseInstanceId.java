// Stand-in for Firebase instance id: the real token comes from the push service on the device.
// The token is made once on this device and kept by the stand-in FirebaseInitProvider, which is
// created with the app; FirebaseMessaging.getToken() gives the same value.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
