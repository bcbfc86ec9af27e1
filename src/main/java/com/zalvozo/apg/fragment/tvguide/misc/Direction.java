/*
 * Maps an angle in degrees to one of four directions using half-open ranges.
 */
package com.zalvozo.apg.fragment.tvguide.misc;

public enum Direction {
    up,
    down,
    left,
    right;

    /**
     * Boundaries go to the higher range: 45 gives up and 315 gives right. Angles from 135 to 225
     * and any angle outside 0 to 360 give left.
     */
    public static Direction fromAngle(double angle) {
        if(inRange(angle, 45, 135)) {
            return Direction.up;
        }
        else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
            return Direction.right;
        }
        else if (inRange(angle, 225, 315)) {
            return Direction.down;
        }
        else {
            return Direction.left;
        }
    }

    private static boolean inRange(double angle, float init, float end) {
        return (angle >= init) && (angle < end);
    }
}
