package com.draterio.bare.sdk.model;

/**
 * Holds the current state of LED device.
 */
public enum LedState {
    /**
     * Declaration order matters: a received integer selects the state by its ordinal.
     */
    LED_STATE_ON,
    LED_STATE_OFF,
    LED_STATE_FAST_BLINK,
    LED_STATE_SLOW_BLINK,
    LED_STATE_CYCLE_COLOR,
    LED_STATE_FLASH,
    LED_STATE_TEST,
    LED_STATE_LAST_STATE
}
