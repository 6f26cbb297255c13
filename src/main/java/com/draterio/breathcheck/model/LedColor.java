/*
 * Named LED colors, each carrying a packed 0xRRGGBB value returned by getColor.
 */
package com.draterio.breathcheck.model;

public enum LedColor {
    LED_COLOR_BLACK                 (0x000000),
    LED_COLOR_RED                   (0xFF0000),
    LED_COLOR_ORANGE                (0xFF4500),
    LED_COLOR_YELLOW                (0xFFFF00),
    LED_COLOR_LIME                  (0x32CD32),
    LED_COLOR_GREEN                 (0x00FF00),
    LED_COLOR_CYAN                  (0x00FFFF),
    LED_COLOR_BLUE                  (0x0000FF),
    LED_COLOR_PURPLE                (0x800080),
    LED_COLOR_WHITE                 (0xFFFFFF),
    /**
     * Has the same value as LED_COLOR_WHITE, so looking up a constant by its color number cannot
     * tell these two apart.
     */
    LED_COLOR_LAST_COLOR            (0xFFFFFF);

    private final int color;

    LedColor(int hex) {
        this.color = hex;
    }

    public int getColor() {
        return color;
    }
}
