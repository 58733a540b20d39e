/*
 * Base for meshes that gather triangles as vertex indices and then write each distinct vertex once
 * into an interleaved float buffer. Triangles go into the inherited batchBuffer and distinct
 * vertices sit in the inherited keyMap. build turns both into a short index buffer and a vertex
 * buffer, tracks the bounding box and uploads. It does real work once, since it drops batchBuffer
 * and keyMap afterwards.
 */
package com.calvarex.atlas;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class IndexedMesh extends MeshBatch
{
    public final LightingMode lighting;
    public final boolean hasUV;
    public final boolean hasColor;
    protected final int floatsPerVertex;
    protected final int vertexBytes;
    private float minX, minY, minZ, maxX, maxY, maxZ;

    protected IndexedMesh(final LightingMode lighting, final boolean uv, final boolean color)
    {
        this.lighting = lighting;
        hasUV = uv;
        hasColor = color;
        // position, optional normal, optional uv, optional packed color
        floatsPerVertex = 3 * (1 + (lighting == LightingMode.ON ? 1 : 0)) + (uv ? 2 : 0) + (color ? 1 : 0);
        vertexBytes = floatsPerVertex << 2;
        reset();
    }

    public final void addTriangle(final Vertex3 v1, final Vertex3 v2, final Vertex3 v3)
    {
        // Only indices are stored, so each vertex must already carry the index it will be written
        // at in build.
        batchBuffer.add(v1.index, v2.index, v3.index);
    }

    @Override
    public void reset()
    {
        super.reset();
        // Sentinel bounds, so the first vertex seen sets every min and max.
        minZ = minY = minX = 2.1474836E9f;
        maxZ = maxY = maxX = -2.1474836E9f;
    }

    public final float getMinX()
    {
        return minX;
    }

    public final float getMinY()
    {
        return minY;
    }

    public final float getMinZ()
    {
        return minZ;
    }

    public final float getMaxX()
    {
        return maxX;
    }

    public final float getMaxY()
    {
        return maxY;
    }

    public final float getMaxZ()
    {
        return maxZ;
    }

    public final int build()
    {
        int i = 0;
        if (keyMap != null)
        {
            count = batchBuffer.getCount();
            final int vertexCount = keyMap.size();
            final int n = floatsPerVertex * vertexCount;
            final ShortBuffer indices = acquireShortBuffer(count);
            final FloatBuffer vertices = acquireFloatBuffer(n);
            batchBuffer.putInto(indices);
            batchBuffer = null;
            ((Buffer)indices).flip();
            minZ = minY = minX = 2.1474836E9f;
            maxZ = maxY = maxX = -2.1474836E9f;
            final boolean lit = lighting == LightingMode.ON;
            for (final Vertex3 v : (Iterable<Vertex3>)keyMap.values())
            {
                ((Buffer)vertices).position((0xFFFF & v.index) * floatsPerVertex);
                vertices.put(v.x).put(v.y).put(v.z);
                if (v.x < minX)
                    minX = v.x;
                if (v.x > maxX)
                    maxX = v.x;
                if (v.y < minY)
                    minY = v.y;
                if (v.y > maxY)
                    maxY = v.y;
                if (v.z < minZ)
                    minZ = v.z;
                if (v.z > maxZ)
                    maxZ = v.z;
                if (lit)
                {
                    v.normalize();
                    vertices.put(v.nx).put(v.ny).put(v.nz);
                }
                if (hasUV)
                    vertices.put(v.u).put(v.v);
                if (hasColor)
                    vertices.put(Float.intBitsToFloat(v.colorBits));
            }
            keyMap = null;
            ((Buffer)vertices).position(n);
            ((Buffer)vertices).flip();
            upload();
            // Returns the index count; a second call finds keyMap null and returns 0.
            i = count;
        }
        return i;
    }
}
