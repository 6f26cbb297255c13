package com.draterio.bare.sdk.model;

/**
 * Device operating modes. OTHER covers any mode the other constants do not name.
 */
public enum DeviceMode
{
    /**
     * Indicates that device is OFF
     */
    OFF,

    /**
     * Indicates that device is in USER mode
     */
    USER,

    /**
     * Indicates that device is in DEMO mode
     */
    DEMO,

    /**
     * Indicates that device is in LAB mode
     */
    LAB,

    /**
     * Indicates that device is in TEST mode
     */
    TEST,

    /**
     * Any other mode
     */
    OTHER;
}
