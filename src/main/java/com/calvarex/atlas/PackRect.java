/*
 * Free-space rectangle in texels for TextureAtlas's packer, ordered by size and able to absorb a
 * neighbour that shares a full edge.
 */
package com.calvarex.atlas;

import com.calvarex.engine.math.MathUtils;

final class PackRect implements Comparable
{
    int x, y, width, height;

    PackRect(final int x, final int y, final int w, final int h)
    {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    PackRect(final AtlasEntry e)
    {
        this(e.x, e.y, e.width, e.height);
    }

    public int compareBySize(final PackRect r)
    {
        // Orders larger shapes first: the bigger shorter side comes first, then the bigger area,
        // so 16x16 precedes 8x64.
        final int c = MathUtils.minInt(r.width, r.height) - MathUtils.minInt(width, height);
        return c == 0 ? r.width * r.height - width * height : c;
    }

    boolean mergeWith(final PackRect r)
    {
        // Grows this rectangle to cover r when they line up on a whole edge, vertically with the
        // same x and width or horizontally with the same y and height; the caller must drop r on
        // true.
        if (x == r.x && width == r.width)
            if (r.y == y + height)
            {
                height += r.height;
                return true;
            }
            else if (r.y == y - r.height)
            {
                y -= r.height;
                height += r.height;
                return true;
            }
        if (y == r.y && height == r.height)
            if (r.x == x + width)
            {
                width += r.width;
                return true;
            }
            else if (r.x == x - r.width)
            {
                x -= r.width;
                width += r.width;
                return true;
            }
        return false;
    }

    @Override
    public int compareTo(final Object o)
    {
        return compareBySize((PackRect)o);
    }

    @Override
    public String toString()
    {
        return "[" + x + "," + y + "," + width + "," + height + "]";
    }
}
