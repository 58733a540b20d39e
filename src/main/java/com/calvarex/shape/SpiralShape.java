/*
 * Generates a tapering spiral of separate triangles. Each step adds two inner nodes on opposite
 * sides and one lowered outer rim node, then turns, climbs 0.025 in z and narrows the radius from
 * 1 toward 0.2. The turn per step adds a small jitter drawn from a byte sequence seeded with -1
 * and advanced by MathUtils.hashByte.
 */
package com.calvarex.shape;

import com.calvarex.engine.math.MathUtils;

import java.util.ArrayList;

public final class SpiralShape extends ShapeModel {
    public SpiralShape() {
        ArrayList vertices = new ArrayList();
        ArrayList triangles = new ArrayList();
        byte rand = -1;
        float angleFan = 0.0f;
        float dz = 0.0f;
        short ii = 0;
        while (dz < 1.0f) {
            float r = 1.0f - (dz * 0.8f);
            float cos = MathUtils.cos(angleFan);
            float sin = MathUtils.sin(angleFan);
            vertices.add(new Node(
                (-sin) * r * 0.5f, cos * r * 0.5f, dz, 
                -0.1f * sin, 0.1f * cos, 0.9f,
                0.0f, 0.0f));
            vertices.add(new Node(
                cos * r, sin * r, dz - (r * 0.2f), 
                cos * 0.5f, sin * 0.5f, 0.33f,
                1.0f, 0.5f));
            vertices.add(new Node(
                sin * r * 0.5f, (-cos) * r * 0.5f, dz,
                0.1f * sin, -0.1f * cos, 0.9f, 
                0.0f, 1.0f));
            short first = ii;
            short second = (short) (ii + 1);
            // third both names the last node and advances ii, and the increment below moves ii
            // past it. Each triangle therefore owns three fresh nodes: (0,1,2), then (3,4,5).
            short third = ii = (short) (second + 1);
            triangles.add(new Triangle(first, second, third));
            // (rand & 7) / 70 adds between 0 and 0.1 to the base turn of 1.1.
            angleFan = MathUtils.wrapAngle(angleFan + 1.1f + ((rand & 7) / 70.0f));
            rand = MathUtils.hashByte(rand);
            dz += 0.025f;
            ii = (short) (ii + 1);
        }
        setNodes(vertices);
        setTriangles(triangles);
    }
}
