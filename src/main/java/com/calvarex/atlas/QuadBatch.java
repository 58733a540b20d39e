/*
 * Collects textured quads, each as two triangles of x, y, u, v vertices, into one float buffer of
 * fixed capacity and passes them to a subclass's draw. Callers clear, add quads until an add
 * returns false, then flush. flush leaves the count as it is, so clear must come before the next
 * batch.
 */
package com.calvarex.atlas;

import com.calvarex.collect.Buffers;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public abstract class QuadBatch
{
    protected final AbstractRenderer clock;
    public final int capacity;
    protected final FloatBuffer buffer;
    private int count;

    protected QuadBatch(final AbstractRenderer clock, final int maxCount)
    {
        this.clock = clock;
        capacity = maxCount;
        // two triangles of three vertices, each vertex holding x, y, u, v
        buffer = Buffers.allocateFloats(maxCount * 24);
    }

    public final void clear()
    {
        ((Buffer)buffer).clear();
        count = 0;
    }

    /**
     * Receives the number of quads; the buffer holds six vertices per quad.
     */
    protected abstract void draw(int n);

    /**
     * Corners go around the quad: 1 maps to left/top, 2 to right/top, 3 to right/bottom and 4 to
     * left/bottom, giving triangles 1-4-3 and 3-2-1. Returns false and writes nothing when full.
     */
    public final boolean addQuad(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3,
                                 final float x4, final float y4, final TileRegion region)
    {
        final boolean b;
        if (count >= capacity)
            b = false;
        else
        {
            buffer.put(x1).put(y1).put(region.left).put(region.top);
            buffer.put(x4).put(y4).put(region.left).put(region.bottom);
            buffer.put(x3).put(y3).put(region.right).put(region.bottom);
            buffer.put(x3).put(y3).put(region.right).put(region.bottom);
            buffer.put(x2).put(y2).put(region.right).put(region.top);
            buffer.put(x1).put(y1).put(region.left).put(region.top);
            count++;
            b = true;
        }
        return b;
    }

    public final boolean addRect(final float x, final float y, final float width, final float height, final TileRegion region)
    {
        final boolean b;
        if (count >= capacity)
            b = false;
        else
        {
            final float x2 = x + width;
            final float y2 = y + height;
            // y takes the region's top coordinate and y2 its bottom.
            buffer.put(x).put(y).put(region.left).put(region.top);
            buffer.put(x).put(y2).put(region.left).put(region.bottom);
            buffer.put(x2).put(y2).put(region.right).put(region.bottom);
            buffer.put(x2).put(y2).put(region.right).put(region.bottom);
            buffer.put(x2).put(y).put(region.right).put(region.top);
            buffer.put(x).put(y).put(region.left).put(region.top);
            count++;
            b = true;
        }
        return b;
    }

    public final void flush()
    {
        if (count > 0)
        {
            ((Buffer)buffer).flip();
            draw(count);
        }
    }
}
