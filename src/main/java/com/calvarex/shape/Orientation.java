/*
 * Represents the four quarter-turn rotations as shared singletons, with each subclass supplying
 * the coordinate maps. forAngle turns any integer angle into the nearest of them, and equality
 * compares the normalized degrees. Two-argument transforms rotate about the origin, float size
 * variants rotate inside a square from 0 to size, and int variants map cell indices from 0 to size
 * - 1.
 */
package com.calvarex.shape;

import com.calvarex.engine.math.MathUtils;

public abstract class Orientation {

    // Constants
    //
    public static final Orientation ROT_0 = new IdentityOrientation(0);
    public static final Orientation ROT_90 = new Rot90Orientation(90);
    public static final Orientation ROT_180 = new Rot180Orientation(180);
    public static final Orientation ROT_270 = new Rot270Orientation(270);

    // Members
    //
    public final int degrees;

    // Static
    //
    public static final Orientation forAngle(int angle) {
        switch (angle) {
        case 0:
        case 360:
            return ROT_0;
        case 90:
        case -270:
            return ROT_90;
        case 180:
        case -180:
            return ROT_180;
        case 270:
        case -90:
            return ROT_270;
        }
        // Other angles are divided into quarter turns, rounded and wrapped into 0 to 3. For
        // example, 100 gives 1.11, which rounds to 1 and ROT_90; 140 gives 1.56, which rounds to 2
        // and ROT_180.
        int index = MathUtils
            .floorMod(MathUtils.roundToInt(((float) angle) / 90.0f), 4);
        switch (index) {
        case 0:
            return ROT_0;
        case 1:
            return ROT_90;
        case 2:
            return ROT_180;
        case 3:
            return ROT_270;
        default:
            throw new IllegalArgumentException("invalid angle " + angle);
        }
    }

    // implementation
    //
    Orientation(int angle) {
        degrees = MathUtils.floorMod(angle, 360);
    }

    // equals
    //
    @Override
    public boolean equals(Object other) {
        return other == this || (other instanceof Orientation && ((Orientation) other).degrees == degrees);
    }

    // transform methods
    //
    public abstract float transformX(float x, float y);

    public abstract float transformX(float x, float y, float size);

    public abstract float transformY(float x, float y);

    public abstract float transformY(float x, float y, float size);

    public abstract int transformX(int x, int y, int size);

    public abstract int transformY(int x, int y, int size);

}
