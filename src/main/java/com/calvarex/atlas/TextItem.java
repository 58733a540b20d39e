/*
 * An immutable placement for drawItems: position, text and scale, which sets the glyph height.
 */
package com.calvarex.atlas;

public final class TextItem {
	
	final float x, y, scale;
	final String text;

	public TextItem(final float x, final float y, final String text, final float scale) {
		this.x=x;
		this.y=y;
		this.scale=scale;
		this.text=text;
	}
	
}
