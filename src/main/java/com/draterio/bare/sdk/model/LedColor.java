/*
 * Fixed set of LED colors, each holding a constant int that getColor returns. Device readings pick
 * a constant by its position in this list, so reordering changes what a reading means.
 */
package com.draterio.bare.sdk.model;

/**
 * Holds the LED color.
 */
public enum LedColor {
    LED_COLOR_BLACK(0x00000000),
    LED_COLOR_RED(0x00FF0000),
    LED_COLOR_ORANGE(0x00FF4500),
    LED_COLOR_YELLOW(0x00FFFF00),
    LED_COLOR_LIME(0x0032CD32),
    LED_COLOR_GREEN(0x0000FF00),
    LED_COLOR_CYAN(0x0000FFFF),
    LED_COLOR_BLUE(0x000000FF),
    LED_COLOR_PURPLE(0x00800080),
    LED_COLOR_WHITE(0x00FFFFFF),
    LED_COLOR_LAST_COLOR(0x00FFFFFF);

    private final int color;

    LedColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return this.color;
    }
}
