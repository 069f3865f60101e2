// Stand-in for Firebase instance id: the real token comes from the push service on the device.
// Neither call site hands over a Context (the real library takes one from its init provider,
// which this manifest does not declare), so the token is a random UUID made once per app process
// and kept in memory. FirebaseMessaging.getToken() gives the same value.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
