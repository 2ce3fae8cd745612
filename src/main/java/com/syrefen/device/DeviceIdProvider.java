package com.syrefen.device;

/**
 * Gives the id the API knows this installation by (favorites and attendee views are kept per id).
 */
public interface DeviceIdProvider {
    String getId();
}
