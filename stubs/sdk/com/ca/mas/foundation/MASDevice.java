/*
 * Stand-in for the CA MAS SDK's device: no gateway registers it here. The registration state is
 * kept in memory; it starts unregistered, and a successful MASUser.login registers the device.
 */
package com.ca.mas.foundation;

public final class MASDevice {

    private static final MASDevice current = new MASDevice();

    private boolean registered;

    private MASDevice() {
    }

    public static MASDevice getCurrentDevice() {
        return current;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    synchronized void register() {
        registered = true;
    }
}
