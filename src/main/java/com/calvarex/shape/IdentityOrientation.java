/*
 * Zero-degree orientation: every transform returns its matching input coordinate unchanged,
 * ignoring the other coordinate and the size.
 */
package com.calvarex.shape;

class IdentityOrientation extends Orientation {

    IdentityOrientation(int angle) {
        super(angle);
    }

    // transform methods
    //
    @Override
    public float transformX(float x, float y) {
        return x;
    }

    @Override
    public float transformX(float x, float y, float size) {
        return x;
    }

    @Override
    public float transformY(float x, float y) {
        return y;
    }

    @Override
    public float transformY(float x, float y, float size) {
        return y;
    }

    @Override
    public int transformX(int x, int y, int size) {
        return x;
    }

    @Override
    public int transformY(int x, int y, int size) {
        return y;
    }

}
