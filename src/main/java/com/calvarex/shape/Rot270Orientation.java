/*
 * Three-quarter-turn orientation mapping (x, y) to (y, -x). The size variants replace -x by size -
 * x for floats or size - 1 - x for cells, so in a 4-wide grid cell (1, 0) goes to (0, 2).
 */
package com.calvarex.shape;

class Rot270Orientation extends Orientation {

    Rot270Orientation(int angle) {
        super(angle);
    }

    // transform methods
    //
    @Override
    public float transformX(float x, float y) {
        return y;
    }

    @Override
    public float transformX(float x, float y, float size) {
        return y;
    }

    @Override
    public float transformY(float x, float y) {
        return -x;
    }

    @Override
    public float transformY(float x, float y, float size) {
        return size - x;
    }

    @Override
    public int transformX(int x, int y, int size) {
        return y;
    }

    @Override
    public int transformY(int x, int y, int size) {
        return size - 1 - x;
    }

}
