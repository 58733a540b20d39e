package com.calvarex.atlas;

import com.calvarex.engine.math.Vector3;

import java.io.IOException;

/**
 * The position comes from Vector3. Equality and hash use only unitId, which must be non-null since
 * both unbox it.
 */
public class Sprite extends Vector3 {
	
	public final float radius;
	public final float height;
	public float drawOffset;
	public final Integer unitId;
	/**
	 * One value shared by all sprites, set each frame by SpriteBatch.update.
	 */
	protected static float heading;

	public Sprite(Integer unitId, float x, float y, float z, float radius, float height, float drawOffset) {
		super(x, y, z);
		this.unitId = unitId;
		this.radius = radius;
		this.height = height;
		this.drawOffset = drawOffset;
	}

	public boolean isHidden() {
		return false;
	}

	/**
	 * Returning false removes the sprite from its SpriteBatch.
	 */
	public boolean update(int framesSinceStart, float secsSinceLastFrame) throws IOException {
		return true;
	}

	/**
	 * The default UVs span the whole texture, 0..1 both ways.
	 */
	public float getLeft() {
		return 0F;
	}
	
	public float getRight() {
		return 1F;
	}
	public float getTop() {
		return 0F;
	}
	
	public float getBottom() {
		return 1F;
	}
	
	@Override
	public boolean equals(Object o) {
		return (o == this) || (o instanceof Sprite) && (((Sprite)o).unitId.intValue() == this.unitId.intValue());
	}

	@Override
	public int hashCode() {
		return unitId;
	}
	
	@Override
	public String toString() {
		return unitId + ":" + super.toString();
	}
	
}
