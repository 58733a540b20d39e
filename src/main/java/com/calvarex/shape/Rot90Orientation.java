/*
 * Quarter-turn orientation mapping (x, y) to (-y, x). The size variants replace -y by size - y for
 * floats or size - 1 - y for cells, so in a 4-wide grid cell (1, 0) goes to (3, 1).
 */
package com.calvarex.shape;

class Rot90Orientation extends Orientation {

    Rot90Orientation(int angle) {
        super(angle);
    }

    // transform methods
    //
    @Override
    public float transformX(float x, float y) {
        return -y;
    }

    @Override
    public float transformX(float x, float y, float size) {
        return size - y;
    }

    @Override
    public float transformY(float x, float y) {
        return x;
    }

    @Override
    public float transformY(float x, float y, float size) {
        return x;
    }

    @Override
    public int transformX(int x, int y, int size) {
        return size - 1 - y;
    }

    @Override
    public int transformY(int x, int y, int size) {
        return x;
    }

}
