/*
 * Texture coordinates of a packed image or frame inside the atlas, half a texel inside its edges,
 * tied to the AtlasEntry that made them; QuadBatch uses them as UVs.
 */
package com.calvarex.atlas;

public final class TileRegion
{
    final AtlasEntry owner;
    public final float left, top, right, bottom;

    TileRegion(final AtlasEntry owner, final float left, final float top, final float right, final float bottom)
    {
        this.owner = owner;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString()
    {
        return "Tile " + left + "," + top + "," + right + "," + bottom;
    }
}
