/*
 * Builds a unit circle in the z = 0 plane as a triangle fan, uploaded once and drawn on demand.
 */
package com.calvarex.shape;

import com.calvarex.atlas.PrimitiveType;
import com.calvarex.atlas.Renderer;
import com.calvarex.atlas.VertexBuffer;
import com.calvarex.engine.math.MathUtils;

public final class CircleFan {
    private final VertexBuffer mesh;

    public CircleFan(Renderer renderer, int edges) {
        mesh = renderer.createVertexBuffer(PrimitiveType.TRG_FAN, edges + 1 + 1, false, false);
        mesh.clear();
        mesh.addVertex(0.0f, 0.0f, 0.0f);
        // Running i up to edges repeats the starting rim point at 2π to close the fan, hence edges
        // + 2 vertices; e.g. 4 edges give 6.
        for (int i = 0; i <= edges; i++) {
            float a = 6.2831855f * i / edges;
            mesh.addVertex(MathUtils.cos(a), MathUtils.sin(a), 0.0f);
        }
        mesh.upload();
    }

    public void draw() {
        mesh.draw();
    }

}
