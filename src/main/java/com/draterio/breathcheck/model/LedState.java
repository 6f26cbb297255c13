/*
 * LED modes: on, off, two blink speeds, color cycle, flash and test.
 */
package com.draterio.breathcheck.model;

public enum LedState {
    LED_STATE_ON,
    LED_STATE_OFF,
    LED_STATE_FAST_BLINK,
    LED_STATE_SLOW_BLINK,
    LED_STATE_CYCLE_COLOR,
    LED_STATE_FLASH,
    LED_STATE_TEST,
    LED_STATE_LAST_STATE
}
