/*
 * Records where one packed image sits in a TextureAtlas and hands out TileRegion texture
 * coordinates for it, either for the whole image or for equal-width frames along it. Positions are
 * in texels and become coordinates through the atlas's invSize, inset by half a texel on each
 * side. The atlas creates entries and stamps lastUsed with the renderer's frame count on each
 * load. It calls invalidate when it evicts an entry, after which no region is handed out again.
 */
package com.calvarex.atlas;

public final class AtlasEntry
{
    public final Object key;
    public final int width;
    public final int height;
    final int x;
    final int y;
    int lastUsed;
    final TextureAtlas atlas;
    boolean disposed;
    private final float minV, maxV;
    private final int tile0;
    private TileRegion[] frames;
    private TileRegion cachedRegion;

    AtlasEntry(final TextureAtlas atlas, final Object key, final int lastUsed, final int x, final int y, final int w, final int h, final int tile0)
    {
        this.atlas = atlas;
        this.key = key;
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        this.tile0 = tile0;
        // Half-texel inset: with size 256, y 0 and h 32, minV is 0.5/256 and maxV is 31.5/256.
        minV = (y + 0.5f) * atlas.invSize;
        maxV = (y + h - 0.5f) * atlas.invSize;
        if (tile0 > 0)
            frames = new TileRegion[w / tile0];
        refreshLastUsed();
    }

    final void refreshLastUsed()
    {
        lastUsed = atlas.clock.getFrameCount();
    }

    public TileRegion getFrame(final int index)
    {
        TileRegion region;
        if (frames == null || index < 0)
            region = null;
        else
        {
            int i = index;
            // An index past the end clamps to the last frame; each frame region is built on first
            // request and cached.
            if (i >= frames.length)
                i = frames.length - 1;
            region = frames[i];
            if (region == null)
            {
                final int x0 = x + i * tile0;
                region = new TileRegion(this, (x0 + 0.5f) * atlas.invSize, minV, (x0 + tile0 - 0.5f) * atlas.invSize, maxV);
                frames[i] = region;
            }
        }
        return region;
    }

    public boolean isValid()
    {
        return !disposed && lastUsed == atlas.clock.getFrameCount();
    }

    void invalidate()
    {
        disposed = true;
        cachedRegion = null;
        frames = null;
    }

    TileRegion getRegion()
    {
        TileRegion r;
        if (cachedRegion != null)
            r = cachedRegion;
        else if (disposed)
            r = null;
        else
        {
            cachedRegion = new TileRegion(this, (x + 0.5f) * atlas.invSize, minV, (x + width - 0.5f) * atlas.invSize, maxV);
            r = cachedRegion;
        }
        return r;
    }

    @Override
    public String toString()
    {
        return key + ": " + x + "," + y + "," + width + "," + height + " : " + lastUsed + "/" + atlas.clock.getFrameCount();
    }
}
