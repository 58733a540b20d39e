package com.calvarex.atlas;

/**
 * Base for textures that can be stopped and started again.
 */
public abstract class Texture {

	public abstract void stop();
	public abstract void start();
	
}
