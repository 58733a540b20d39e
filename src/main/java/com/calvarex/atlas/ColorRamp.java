/*
 * Maps a value to a packed color by interpolating between evenly spaced color stops; values at or
 * beyond min or max clamp to the end stops.
 */
package com.calvarex.atlas;

public class ColorRamp {
	
	private final float min;
	private final int lastIndex;
	private final float scale;
	private final Color[] colors;

	public ColorRamp(float min, float max, Color... colors) {
		this.min=min;
		lastIndex=colors.length-1;
		this.scale=lastIndex/(max-min);
		this.colors=colors;
	}
	
	public int colorAt(final float value, final float alpha) {
		// For example, min 0, max 10 and three colors give scale 0.2, so a value of 7.5 blends
		// colors 1 and 2 halfway.
		final float scaledValue=(value-min)*scale;
		if (scaledValue<=0f) return colors[0].packed;
		if (scaledValue>=lastIndex) return colors[lastIndex].packed;
		final int index=(int)scaledValue;
		if (alpha==1f) return Color.lerp(colors[index], colors[index+1], scaledValue-index);
		return Color.blendScaled(colors[index], colors[index+1], scaledValue-index, alpha);
	}

}
