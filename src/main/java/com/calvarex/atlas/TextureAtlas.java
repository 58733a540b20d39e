/*
 * Packs loaded images into one square texture of side size and evicts the least recently used ones
 * when space runs out. loadTile looks an image up by its component key. On a miss it loads the
 * image from the Renderer, finds space through packTile and findFreeRect, and hands the pixels to
 * the subclass's uploadPixels. Unused space is a list of PackRects that mergeFreeRects keeps
 * sorted and merged. Entries record their last frame from the renderer's camera, which drives
 * eviction.
 */
package com.calvarex.atlas;

import com.calvarex.engine.math.MathUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public abstract class TextureAtlas
{
    private final ArrayList freeRects = new ArrayList();
    private final HashMap entries = new HashMap();
    private final Renderer source;
    final AbstractRenderer clock;
    public final int size;
    final float invSize;

    protected TextureAtlas(final Renderer source, final int size)
    {
        // Size must be a power of two of at least 32, and the atlas starts as one free rectangle
        // covering it all.
        if (size < 32 || !MathUtils.isPowerOfTwo(size))
            throw new IllegalArgumentException("invalid texture atlas size: " + size);
        this.source = source;
        this.clock = source.camera;
        this.size = size;
        invSize = 1.0f / size;
        freeRects.add(new PackRect(0, 0, size, size));
    }

    private PackRect findFreeRect(final int width, final int height, final boolean free)
    {
        PackRect rect;
        // Anything over half the atlas area is refused: with size 256, 200x200 gives 80000 >
        // 65536.
        if (width * height * 2 > size * size)
            throw new IllegalArgumentException("too big " + width + "x" + height);
        for (;;)
        {
            rect = null;
            // Takes the first fitting rectangle from the tail, where the sorted list keeps the
            // ones with the smallest shorter side.
            for (int i = freeRects.size() - 1; i >= 0; i--)
            {
                final PackRect r = (PackRect)freeRects.get(i);
                if (r.width >= width && r.height >= height)
                {
                    rect = r;
                    freeRects.remove(i);
                    break;
                }
            }
            // Without free, a miss returns null rather than evicting.
            if (rect != null || !free)
                break;
            // no room left: evict the least recently used entry and try again
            int oldFrame = clock.getFrameCount();
            AtlasEntry entry = null;
            for (final Iterator i = entries.values().iterator(); i.hasNext();)
            {
                final AtlasEntry e = (AtlasEntry)i.next();
                // Only entries last used before the current frame can go, so anything used this
                // frame stays; the oldest one is picked.
                if (e.lastUsed < oldFrame)
                {
                    oldFrame = e.lastUsed;
                    entry = e;
                }
            }
            // Nothing is evictable, so the search gives up with null.
            if (entry == null)
                break;
            entry.invalidate();
            entries.remove(entry.key);
            freeRects.add(new PackRect(entry));
            // The freed space may only fit after merging with neighbours, so the loop repeats the
            // search and evicts again if needed.
            mergeFreeRects();
        }
        return rect;
    }

    private AtlasEntry packTile(final Object component, final int width, final int height, final int tile0, final boolean free)
    {
        AtlasEntry entry;
        final PackRect rect = findFreeRect(width, height, free);
        if (rect == null)
            entry = null;
        else
        {
            final int dw = rect.width - width;
            final int dh = rect.height - height;
            // The remainder is split into a right strip, a bottom strip and their corner; placing
            // 40x24 in 64x64 leaves 24x24, 40x40 and 24x40, and merging then joins the right strip
            // and the corner into 24x64.
            if (dw > 0 || dh > 0)
            {
                if (dw > 0)
                    freeRects.add(new PackRect(rect.x + width, rect.y, dw, height));
                if (dh > 0)
                    freeRects.add(new PackRect(rect.x, rect.y + height, width, dh));
                if (dw > 0 && dh > 0)
                    freeRects.add(new PackRect(rect.x + width, rect.y + height, dw, dh));
                mergeFreeRects();
            }
            entry = new AtlasEntry(this, component, clock.getFrameCount(), rect.x, rect.y, width, height, tile0);
            entries.put(component, entry);
            notifyChanged();
        }
        return entry;
    }

    // joins adjacent free rectangles until no more merges are possible
    private void mergeFreeRects()
    {
        boolean changed;
        do
        {
            changed = false;
            // Sorting first keeps the list ordered for findFreeRect; a merge grows r in place and
            // may allow further merges, so passes repeat until none happens.
            Collections.sort(freeRects);
            int ll = freeRects.size();
            for (int l = 0; l < ll - 1; l++)
            {
                final PackRect r = (PackRect)freeRects.get(l);
                int j = l + 1;
                while (j < ll)
                {
                    if (r.mergeWith((PackRect)freeRects.get(j)))
                    {
                        changed = true;
                        freeRects.remove(j);
                        ll--;
                    }
                    else
                        j++;
                }
            }
        }
        while (changed);
    }

    public final AtlasEntry loadTile(final Object component, final int tile0, final boolean free) throws IOException
    {
        AtlasEntry entry = (AtlasEntry)entries.get(component);
        // A live hit only refreshes lastUsed; a miss loads the image only when free is set.
        if (entry == null || entry.disposed)
            if (free)
            {
                source.logInfo("load bitmap " + component);
                final Resource image = source.loadResource(component);
                if (image == null)
                {
                    source.logError("bitmap not found " + component);
                    entry = null;
                }
                else
                    try
                    {
                        entry = packTile(component, image.getWidth(), image.getHeight(), tile0, free);
                        if (entry == null)
                            source.logInfo("TextureAtlas is full, no place for " + component);
                        else
                            uploadPixels(image, entry.x, entry.y, entry.width, entry.height);
                    }
                    finally
                    {
                        // The decoded image is released whether packing or upload succeeds or
                        // throws.
                        image.dispose();
                    }
            }
            else
                entry = null;
        else
            entry.refreshLastUsed();
        return entry;
    }

    public final TileRegion getRegion(final Object component, final boolean free) throws IOException
    {
        // Passing -1 as tile0 means no frames, only the whole-image region.
        final AtlasEntry entry = loadTile(component, -1, free);
        return entry == null ? null : entry.getRegion();
    }

    protected abstract void uploadPixels(Resource bitmap, int x, int y, int w, int h) throws IOException;

    public abstract void flush();

    public abstract void setFiltering(boolean filter);

    protected final void notifyChanged()
    {
    }
}
