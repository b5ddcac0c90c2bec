package com.google.firebase.iid;

/** Stand-in for Firebase's InstanceIdResult: the push token of this installation. */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
