/*
 * Loads an ASCII bitmap font, made of a texture and a table of glyph widths, and turns queued text
 * items into textured triangles in one shared float buffer. drawItems clears the buffer, sets the
 * scale and shift vectors from each item and calls drawString to append the glyph quads, then
 * flips the buffer and hands it to the subclass's flush. measureText reads the same width table
 * without emitting vertices. The cursor and helper vectors are shared instance state that every
 * draw call overwrites.
 */
package com.calvarex.atlas;

import com.calvarex.engine.math.Vector3;
import com.calvarex.collect.Buffers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public abstract class BitmapFont {
	
	protected final FloatBuffer vertices=Buffers.allocateFloats(24576);
	protected final Renderer renderer;
	private final Vector3 cursor=new Vector3(), topLeft=new Vector3(), bottomRight=new Vector3(), topRight=new Vector3(), scaleVector=new Vector3(), shiftVector=new Vector3();
	protected final Texture texture;
	/**
	 * Indexed by code point minus 32, with Integer.MIN_VALUE marking a missing glyph; only slots 0
	 * to 95 are ever read.
	 */
	private final int[] glyphWidths;
	
	protected BitmapFont(final Renderer renderer, final String name) throws IOException {
		this.renderer=renderer;
		this.texture=renderer.loadTexture(texturePath(name), false, false, TextureOptions.LINEAR);
		final InputStream asset=renderer.openAsset(fontPath(name));
		try {
			// three header bytes are skipped
			asset.read();
			asset.read();
			asset.read();
			// The glyph count is a single unsigned byte, so the table holds at most 255 entries.
			final int numGlyphs=(asset.read()&0xff);
			glyphWidths=new int[100];
			Arrays.fill(glyphWidths, Integer.MIN_VALUE);
			for (int i=0; i<numGlyphs; i++) {
				// Each entry is a big-endian 16-bit code point followed by one width byte; entries
				// outside 32..127 are read but dropped.
				final int codePoint=((asset.read()&0xff)<<8)|((asset.read()&0xff));
				final int width=(asset.read()&0xff);
				if (codePoint>=32 && codePoint<128) glyphWidths[codePoint-32]=width;
			}
			// Slot 31 is code point 63, '?', the fallback for every unknown character, so a font
			// without it is rejected.
			if (glyphWidths[31]==Integer.MIN_VALUE) throw new IllegalStateException("invalid font");
		} finally {
			asset.close();
		}
	}
	
	private final String texturePath(final String name) {
		return name+"_ascii.png";
	}
	
	private final String fontPath(final String name) {
		return name+"_ascii.font";
	}
	
	protected final float drawString(final String text, final Vector3 start) {
		// Moving the cursor down by shiftVector (0, scale, 0) makes it the glyph's bottom-left
		// corner; topLeft and topRight subtract the shift again, so each quad spans start.y to
		// start.y+scale.
		cursor.copyFrom(start).add(shiftVector);
		final int textLength=text.length();
		float result=0f;
		for (int i=0; i<textLength; i++) {
			int charIndex=(int)text.charAt(i)-32;
			if (charIndex<0 || charIndex>=96) charIndex=31;
			int advance=glyphWidths[charIndex];
			if (advance==Integer.MIN_VALUE) {
				charIndex=31;
				advance=glyphWidths[31];
			}
			// glyph cell in a 10x10 texture grid
			final float u1=charIndex%10/10f;
			final float v1=charIndex/10/10f;
			// The quad's width is advance times the factor times scale, and u2 takes the same
			// fraction of the 0.1-wide cell, so a narrow glyph samples only the left part of its
			// cell.
			final float u2=u1+advance*.01953125f/10f;
			final float v2=.1f+v1;
			bottomRight.copyFrom(cursor).addScaled(advance*.01953125f, scaleVector);
			topLeft.copyFrom(cursor).subtract(shiftVector);
			topRight.copyFrom(bottomRight).subtract(shiftVector);
			// Slot 0, the space, draws no quad but still advances the cursor.
			if (charIndex!=0) {
				// The quad is two triangles, cursor, bottomRight, topRight and topRight, topLeft,
				// cursor; each position is followed by u and v.
				cursor.writeTo(vertices).put(u1).put(v2);
				bottomRight.writeTo(vertices).put(u2).put(v2);
				topRight.writeTo(vertices).put(u2).put(v1);
				topRight.writeTo(vertices).put(u2).put(v1);
				topLeft.writeTo(vertices).put(u1).put(v1);
				cursor.writeTo(vertices).put(u1).put(v2);
			}
			// The returned width is not multiplied by the item scale.
			result+=advance*.01953125f;
			cursor.copyFrom(bottomRight);
		}
		return result;
	}
	
	public final String clipText(final String text) {
		if (text==null) return "";
		final int len=text.length();
		// Longer texts become 1021 characters plus "...", 1024 in all.
		if (len>1021) {
			final String clipped=text.substring(0, 1021)+"...";
			renderer.logInfo("clipping text: "+clipped);
			return clipped;
		}
		return text;
	}
	
	public final float measureText(final String rawText) {
		final String clipped=clipText(rawText);
		final int textLength=clipped.length();
		if (textLength==0) return 0;
		float result=0f;
		for (int i=0; i<textLength; i++) {
			int charIndex=(int)clipped.charAt(i)-32;
			if (charIndex<0 || charIndex>=96) charIndex=31;
			int advance=glyphWidths[charIndex];
			if (advance==Integer.MIN_VALUE) advance=glyphWidths[31];
			// These are the same advances that drawString uses.
			result+=advance*.01953125f;
		}
		return result;
	}
	
	protected abstract void flush();
	
	/**
	 * Elements must be TextItem; any other element throws ClassCastException at the cast.
	 */
	public final void drawItems(final Collection queue) {
		// An empty queue returns before the clear, so flush is not called and the buffer keeps the
		// last batch.
		if (queue.isEmpty()) return;
		((Buffer)vertices).clear();
		for (final Iterator i=queue.iterator(); i.hasNext();) {
			final TextItem item=(TextItem)i.next();
			if (item.text==null || item.text.length()==0) continue;
			scaleVector.set(item.scale, 0f, 0f);
			shiftVector.set(0f, item.scale, 0f);
			drawString(item.text, cursor.set(item.x, item.y, 0f));
		}
		((Buffer)vertices).flip();
		flush();
	}

}
