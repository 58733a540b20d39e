package com.calvarex.shape;

import com.calvarex.engine.math.Vector3;

/**
 * One model point: start is its position, end a second vector used for the vertex's n components.
 */
public class Node {
    final Vector3 start;
    final Vector3 end;
    final float width;
    final float height;
    
    protected Node(float ax, float ay, float az, float bx, float by, float bz, float width,
            float height) {
        this(new Vector3(ax, ay, az), new Vector3(bx, by, bz), width, height);
    }

    protected Node(Vector3 start, Vector3 end, float width, float height) {
        this.start = start;
        this.end = end;
        this.width = width;
        this.height = height;
    }

    /**
     * Expects "V;x;y;z;ex;ey;ez;w;h"; field 0 is the tag. Fewer than nine fields or bad numbers
     * throw.
     */
    protected Node(String line) {
        String[] parts = line.split(";");
        start = new Vector3(
                Float.parseFloat(parts[1]), 
                Float.parseFloat(parts[2]), 
                Float.parseFloat(parts[3]));
        end = new Vector3(
                Float.parseFloat(parts[4]), 
                Float.parseFloat(parts[5]), 
                Float.parseFloat(parts[6]));
        width = Float.parseFloat(parts[7]);
        height = Float.parseFloat(parts[8]);
    }

    /**
     * Default passes the step and color straight through; subclasses may remap them.
     */
    protected int mapFrame(int step) {
        return step;
    }

    protected int mapColor(int base) {
        return base;
    }

}
