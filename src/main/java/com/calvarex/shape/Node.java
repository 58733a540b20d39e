/*
 * Model point with a fixed position, normal and texture coordinates, built from numbers, from
 * vectors or from a text line. Its overridable hooks map an animation step and a base color, and
 * here both pass through unchanged.
 */
package com.calvarex.shape;

import com.calvarex.engine.math.Vector3;

/**
 * One model point: a position, a normal and texture coordinates u and v.
 */
public class Node {
    final Vector3 position;
    final Vector3 normal;
    final float u;
    final float v;
    
    protected Node(float px, float py, float pz, float nx, float ny, float nz, float u,
            float v) {
        this(new Vector3(px, py, pz), new Vector3(nx, ny, nz), u, v);
    }

    protected Node(Vector3 position, Vector3 normal, float u, float v) {
        this.position = position;
        this.normal = normal;
        this.u = u;
        this.v = v;
    }

    protected Node(String line) {
        // Expects V;px;py;pz;nx;ny;nz;u;v, where part 0 is the tag. For example,
        // V;1;0;0;0;0;1;0.5;1 gives position (1,0,0), normal (0,0,1), u 0.5 and v 1.
        String[] parts = line.split(";");
        position = new Vector3(
                Float.parseFloat(parts[1]), 
                Float.parseFloat(parts[2]), 
                Float.parseFloat(parts[3]));
        normal = new Vector3(
                Float.parseFloat(parts[4]), 
                Float.parseFloat(parts[5]), 
                Float.parseFloat(parts[6]));
        u = Float.parseFloat(parts[7]);
        v = Float.parseFloat(parts[8]);
    }

    protected int mapFrame(int step) {
        return step;
    }

    protected int mapColor(int base) {
        return base;
    }

}
