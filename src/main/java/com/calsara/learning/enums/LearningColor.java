/*
 * Stores palette components and packs them into Android color ints. Four-argument constants give
 * alpha first; three-argument ones leave alpha at 0.
 */
package com.calsara.learning.enums;

import android.graphics.Color;

public enum LearningColor {

    GREEN(242, 25, 163, 53),
    RED(255, 255, 68, 68),
    BLUE(255, 77, 94, 225),
    YELLOW(90, 251, 232, 57),
    ORANGE(255, 255, 136, 0),
    NEW_BLUE(81,99,149),
    NEW_BLUE_1(72,177,191),
    NEW_PEACH(222,98,98),
    NEW_PEACH_1(255,126,95),
    NEW_PEACH_2(255,184,140),
    NEW_PURPLE(97, 67, 133);

    int red, green, blue, alpha;

    LearningColor(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    LearningColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Alpha 0 selects opaque Color.rgb: NEW_BLUE gives rgb(81, 99, 149), while GREEN gives
     * argb(242, 25, 163, 53).
     */
    public int getColor() {
        if (alpha == 0) {
            return Color.rgb(red, green, blue);
        }
        return Color.argb(alpha, red, green, blue);
    }
}
