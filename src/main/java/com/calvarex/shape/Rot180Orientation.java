/*
 * Half-turn orientation that negates both coordinates about the origin. The size variants reflect
 * each coordinate as size minus the value for floats, or size - 1 minus the value for cell
 * indices; e.g. in a 4-wide grid, cell (0, 1) goes to (3, 2).
 */
package com.calvarex.shape;

class Rot180Orientation extends Orientation {

    Rot180Orientation(int angle) {
        super(angle);
    }

    // transform methods
    //
    @Override
    public float transformX(float x, float y) {
        return -x;
    }

    @Override
    public float transformX(float x, float y, float size) {
        return size - x;
    }

    @Override
    public float transformY(float x, float y) {
        return -y;
    }

    @Override
    public float transformY(float x, float y, float size) {
        return size - y;
    }

    @Override
    public int transformX(int x, int y, int size) {
        return size - 1 - x;
    }

    @Override
    public int transformY(int x, int y, int size) {
        return size - 1 - y;
    }

}
