/*
 * Stand-in for com.cleveroad.slidingtutorial (the served 1.0.8 has no Next button): the way a
 * transform item moves while the pager scrolls.
 */
package com.cleveroad.slidingtutorial;

public enum Direction {
    LEFT_TO_RIGHT(1), RIGHT_TO_LEFT(-1);

    final int sign;

    Direction(int sign) {
        this.sign = sign;
    }
}
