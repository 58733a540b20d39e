/*
 * Wraps a decoded bitmap as a texture resource whose size and alpha flag are fixed at
 * construction; load writes its pixels into a byte buffer as RGBA bytes. A texture built from an
 * asset can reload its image: dispose recycles the bitmap and a later load decodes the asset
 * again. A bitmap decoded from a stream is never recycled here.
 */
package com.calvarex.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvarex.atlas.Resource;
import com.calvarex.engine.math.MathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

final class BitmapTexture implements Resource {
    private final Context context;
    private final String assetName;
    private Bitmap bitmap;
    private final boolean hasAlpha;
    private final int width;
    private final int height;

    BitmapTexture(Context context, String assetName) throws IOException {
        this.context = context;
        this.assetName = assetName;
        loadBitmap();
        hasAlpha = bitmap.hasAlpha();
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    BitmapTexture(InputStream in) {
        this.context = null;
        this.assetName = null;
        this.bitmap = BitmapFactory.decodeStream(in);
        hasAlpha = bitmap.hasAlpha();
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /**
     * Decodes only when no bitmap is held and an asset context exists, and closes the stream even
     * if decoding throws.
     */
    private void loadBitmap() throws IOException {
        if (bitmap == null && context != null) {
            InputStream in = GlContext.openAsset(context, assetName);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void load(ByteBuffer buffer) throws IOException {
        loadBitmap();

        // Pixels are copied as RGBA in strips of up to 32 rows
        final int[] data = new int[width << 5];
        // A strip needs 4 bytes per pixel, so 32 rows of width pixels take width << 7 bytes; a
        // width of 100 gives 12800.
        final byte[] b = new byte[width << 7];
        for (int i = 0; i < height; i += 32) {
            // The last strip may be shorter: a height of 70 gives strips of 32, 32 and 6 rows.
            final int rows = MathUtils.minInt(32, height - i);
            bitmap.getPixels(data, 0, width, 0, i, width, rows);
            int j = 0;
            int pixelCount = rows * width;
            for (int k = 0; k < pixelCount; ++k) {
                final int color = data[k];
                // Android pixels are ARGB ints, so the shifts pick red, green and blue, then
                // alpha, or an opaque 255 when the bitmap has no alpha.
                b[j++] = (byte) (color >> 16);
                b[j++] = (byte) (color >> 8);
                b[j++] = (byte) color;
                b[j++] = hasAlpha ? (byte) (color >> 24) : (byte) 0xff;
            }
            // Only the filled part of b is written, which matters for a shorter last strip.
            buffer.put(b, 0, pixelCount << 2);
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void dispose() {
        if (bitmap != null && context != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
