/*
 * Primitive kinds, each carrying the integer mode passed to the graphics layer.
 */
package com.calvarex.atlas;

public enum PrimitiveType {
	
	LINE_STRIP(3),
	POINTS(0),
	TRG_FAN(6),
	LINES(1);
	
	public final int glMode;
	
	PrimitiveType(final int mode) {
		this.glMode=mode;
	}
	
}
