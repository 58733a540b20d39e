/*
 * Decodes an image asset into a bitmap, uploads it once into a new GL texture, sets its filtering
 * and wrapping, and optionally builds mipmaps. The bitmap is freed once GL has the pixels, so only
 * the texture id remains. bind and unbind then switch the 2D target to this texture or to none.
 */
package com.calvarex.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.calvarex.atlas.Texture;
import com.calvarex.atlas.TextureOptions;

import java.io.IOException;
import java.io.InputStream;

/**
 * Texture decoded from an encoded asset and uploaded once at construction.
 */
final class ImageTexture extends Texture {
	private final int textureId;

	ImageTexture(Context context, String assetName, boolean linear, boolean repeat, TextureOptions options) throws IOException {
		final Bitmap bitmap;
		final InputStream in = GlContext.openAsset(context, assetName);
		// The stream is closed in finally, so it is released even if decoding throws.
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		final int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		textureId = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// Uploads the bitmap at its own width, height and format as mip level 0.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// The minification filter comes from the options, which may name a mipmap mode;
		// magnification allows only linear or nearest.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, options.glValue);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST);
		// REPEAT tiles the image for texture coordinates outside 0..1, and CLAMP_TO_EDGE stretches
		// the edge texels instead.
		final int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		// Mipmaps are built from level 0, so this must come after the upload.
		if (options.mipmapped)
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// GL holds its own copy of the pixels after texImage2D, so the bitmap's memory can be
		// freed right away.
		bitmap.recycle();
	}

	@Override
	public void bind() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
	}

	@Override
	public void unbind() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}
}
