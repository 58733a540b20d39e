package com.calvarex.atlas;

/**
 * Base for textures that are bound before drawing and unbound after.
 */
public abstract class Texture {

	public abstract void unbind();
	public abstract void bind();
	
}
