/*
 * Allocates a square RGBA texture with no pixels in it, and lets the atlas base class write
 * rectangles into it one at a time. Each upload binds the texture before it writes, so an upload
 * also works outside a setFiltering/flush pair. setFiltering binds the texture and sets both
 * filters to the same mode, leaving the texture bound until flush unbinds it.
 */
package com.calvarex.cache;

import android.opengl.GLES20;

import com.calvarex.atlas.Resource;
import com.calvarex.atlas.TextureAtlas;
import com.calvarex.collect.Buffers;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Atlas texture that starts empty and is filled tile by tile with RGBA pixels.
 */
final class EmptyTexture extends TextureAtlas {
	private final int textureId;

	EmptyTexture(GlContext platform, int size) {
		super(platform, size);
		final int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		textureId = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// A null data pointer reserves size by size storage without uploading anything, so tiles
		// hold undefined pixels until uploadPixels writes them.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size, size, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		// Unbinds so that construction leaves no texture bound on the context.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	@Override
	protected void uploadPixels(Resource bitmap, int x, int y, int w, int h) throws IOException {
		// Four bytes per RGBA pixel, so a 16 by 16 tile needs 1024 bytes.
		final ByteBuffer pixels = Buffers.acquireBytes(w * h * 4);
		// load writes from the buffer's position; the flip that follows moves the limit to the end
		// of the written bytes and the position back to zero, so glTexSubImage2D reads the tile
		// from its start.
		bitmap.load(pixels);
		((Buffer) pixels).flip();
		// Loads also happen outside a setFiltering/flush pair, so the texture is bound here.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// Replaces only the w by h rectangle whose corner is at (x, y); the rest of the atlas
		// keeps its pixels.
		GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
	}

	@Override
	public void flush() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	@Override
	public void setFiltering(boolean filter) {
		final int mode = filter ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		// The texture is left bound on purpose, for the draw calls that follow, until flush is
		// called.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, mode);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, mode);
	}
}
