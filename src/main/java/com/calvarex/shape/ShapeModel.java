package com.calvarex.shape;

import com.calvarex.atlas.IndexedMesh;
import com.calvarex.atlas.Vertex3;

import java.util.Collection;

/**
 * Base for meshes built from nodes and triangles; subclasses must fill both arrays before render
 * is called.
 */
public abstract class ShapeModel {
    protected Node[] nodes;
    protected Triangle[] triangles;

    public void render(IndexedMesh mesh, int step, int color, float x, float y, float z,
            float sx, float sy, float sz, float fn, Orientation orientation,
            float orientationSize) {
        // Every node becomes exactly one vertex, so triangle indices refer to positions in the
        // nodes array.
        int count = nodes.length;
        Vertex3[] array = new Vertex3[count];
        for (int i = 0; i < count; i++) {
            Node node = nodes[i];
            // Only the position is turned by the orientation and shifted; z is scaled but never
            // rotated.
            float dx0 = orientation.transformX(node.position.x, node.position.y, orientationSize);
            float dy0 = orientation.transformY(node.position.x, node.position.y, orientationSize);
            Vertex3 vertex = mesh.addVertex(node.mapFrame(step),
                dx0 * sx + x,
                y + dy0 * sy,
                z + node.position.z * sz,
                node.u * sx,
                node.v * sz);
            // The normal is rotated without a size offset and scaled by fn, so it acts as a
            // direction rather than a position.
            vertex.nx = orientation.transformX(node.normal.x, node.normal.y) * fn;
            vertex.ny = orientation.transformY(node.normal.x, node.normal.y) * fn;
            vertex.nz = node.normal.z * fn;
            vertex.colorBits = node.mapColor(color);
            array[i] = vertex;
        }
        // Triangles are added after all vertices exist, since each one looks up vertices by index
        // in this pass's array.
        for (Triangle triangle : triangles) {
            mesh.addTriangle(array[triangle.first], array[triangle.second], array[triangle.third]);
        }
    }

    /**
     * The collection must hold only Node instances, or the array store fails.
     */
    protected final void setNodes(Collection collection) {
        nodes = (Node[]) collection.toArray(new Node[collection.size()]);
    }

    protected final void setTriangles(Collection collection) {
        triangles = (Triangle[]) collection.toArray(new Triangle[collection.size()]);
    }
}
