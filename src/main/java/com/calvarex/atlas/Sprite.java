package com.calvarex.atlas;

import com.calvarex.engine.math.Vector3;

import java.io.IOException;

/**
 * The position comes from Vector3. Equality and hash use only id, which must be non-null since
 * both unbox it.
 */
public class Sprite extends Vector3 {
	
	public final float size;
	public final float extent;
	public float offset;
	public final Integer id;
	/**
	 * One value shared by all sprites, set each frame by SpriteBatch.updateSprites.
	 */
	protected static float angle;

	public Sprite(Integer id, float x, float y, float z, float size, float extent, float offset) {
		super(x, y, z);
		this.id = id;
		this.size = size;
		this.extent = extent;
		this.offset = offset;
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
	public float getU1() {
		return 0F;
	}
	
	public float getU2() {
		return 1F;
	}
	public float getV1() {
		return 0F;
	}
	
	public float getV2() {
		return 1F;
	}
	
	@Override
	public boolean equals(Object o) {
		return (o == this) || (o instanceof Sprite) && (((Sprite)o).id.intValue() == this.id.intValue());
	}

	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public String toString() {
		return id + ":" + super.toString();
	}
	
}
