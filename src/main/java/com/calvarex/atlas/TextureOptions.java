/*
 * Pairs each texture filter mode with its OpenGL filter constant and whether it needs mipmaps;
 * only BILINEAR and TRILINEAR set mipmapped.
 */
package com.calvarex.atlas;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public enum TextureOptions {

	NEAREST(GL10.GL_NEAREST, false),
	LINEAR(GL10.GL_LINEAR, false),
	BILINEAR(GL10.GL_LINEAR_MIPMAP_NEAREST, true),
	TRILINEAR(GL11.GL_LINEAR_MIPMAP_LINEAR, true);
	
	public final int glValue;
	public final boolean mipmapped;
	
	TextureOptions(int glValue, boolean mipmapped) {
		this.glValue = glValue;
		this.mipmapped = mipmapped;
	}
	
}
