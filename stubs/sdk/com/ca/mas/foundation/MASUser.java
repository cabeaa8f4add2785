/*
 * Stand-in for the CA MAS SDK's user sign-in: no gateway checks the credentials here. A login with
 * a user name and a password succeeds (and registers this device); an empty one is refused.
 * The callback is answered at once, on the caller's thread.
 */
package com.ca.mas.foundation;

public final class MASUser {

    private MASUser() {
    }

    public static void login(String userName, char[] password, MASCallback<MASUser> callback) {
        if (userName == null || userName.isEmpty() || password == null || password.length == 0) {
            callback.onError(new IllegalArgumentException("User name and password are required"));
            return;
        }
        MASDevice.getCurrentDevice().register();
        callback.onSuccess(new MASUser());
    }
}
