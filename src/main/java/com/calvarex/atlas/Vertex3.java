/*
 * Mesh vertex with a position, a 16-bit buffer index, and an optional normal, texture coordinates
 * and packed color that IndexedMesh.build writes out. Equality is by exact position. Hashing goes
 * through the position quantised to 1/512 units, so equal positions get equal hashes.
 */
package com.calvarex.atlas;

import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;

public final class Vertex3
{
    public final short index;
    public final float x;
    public final float y;
    public final float z;
    public float u = Float.NaN;
    public float v = Float.NaN;
    public int colorBits = -1;
    public float nx;
    public float ny;
    public float nz;

    Vertex3(final float x, final float y, final float z, final int index)
    {
        // Indices up to 65535 fit once read back as unsigned; 40000 is stored as -25536.
        if (index >= 65536)
            throw new IndexOutOfBoundsException("invalid short index");
        this.index = (short)index;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // fixed point with 9 fractional bits, clamped and masked to 19 bits
    public static long encodeComponent(final float f)
    {
        final int k = 1 << 18;
        // 1.5 becomes 768; -1 becomes -512, which the mask keeps as 523776 in 19 bits.
        return MathUtils.clampInt(MathUtils.roundToInt(512.0f * f), -k + 1, k - 1) & ((k << 1) - 1);
    }

    public static long packKey(final float x, final float y, final float z, final long tag)
    {
        // z takes bits 0-18, y bits 18-36 and x bits 36-54, and the tag is shifted to start at bit
        // 54.
        return (tag << 54) | (encodeComponent(x) << 36) | (encodeComponent(y) << 18) | encodeComponent(z);
    }

    public float squaredDistanceTo(final float x, final float y, final float z)
    {
        return Vector3.squaredMagnitude(x - this.x, y - this.y, z - this.z);
    }

    public void normalize()
    {
        final float sq = nx * nx + ny * ny + nz * nz;
        // Normals already of unit length within about 1% are left alone, as are near-zero ones
        // that cannot be scaled.
        if (sq < 0.99f || sq > 1.01f)
            if (sq > 0.0001f)
            {
                final float inv = MathUtils.invSqrt(sq);
                nx *= inv;
                ny *= inv;
                nz *= inv;
            }
    }

    @Override
    public boolean equals(final Object o)
    {
        boolean eq = true;
        if (o != this)
        {
            if (o instanceof Vertex3)
            {
                final Vertex3 v = (Vertex3)o;
                eq = v.x == x && v.y == y && v.z == z;
            }
            else
                eq = false;
        }
        return eq;
    }

    @Override
    public int hashCode()
    {
        return MathUtils.hashLongToInt(packKey(x, y, z, 0));
    }

    @Override
    public String toString()
    {
        return "V;" + x + ";" + y + ";" + z + ";" + nx + ";" + ny + ";" + nz + ";" + u + ";" + v;
    }
}
