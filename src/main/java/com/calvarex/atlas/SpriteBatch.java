/*
 * Holds sprites keyed by unit id and turns them each frame into camera-facing quads for a subclass
 * to draw. update must run before render. It flattens the renderer's forward axis into
 * viewDirection, publishes its angle as the shared Sprite.heading, and advances every sprite,
 * dropping those whose update returns false. render then writes two triangles per visible sprite
 * into vertexBuffer, stopping at capacity, and passes the count to draw. Map access is
 * synchronized on the batch.
 */
package com.calvarex.atlas;

import android.annotation.SuppressLint;

import com.calvarex.collect.Buffers;
import com.calvarex.collect.Filter;
import com.calvarex.engine.math.Vector3;

import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public abstract class SpriteBatch {
	
	protected final Vector3 viewDirection = new Vector3();
	protected final FloatBuffer vertexBuffer;
	@SuppressLint("UseSparseArrays")
	private final HashMap sprites = new HashMap();
	public final int capacity;
	protected final AbstractRenderer context;

	protected SpriteBatch(AbstractRenderer context, int bufferSize) {
		this.context = context;
		this.capacity = bufferSize;
		// Room for capacity sprites at 6 vertices of 5 floats each, e.g. capacity 100 gives 3000
		// floats.
		this.vertexBuffer = Buffers.allocateFloats(bufferSize * 6 * 5);
	}

	/**
	 * Relies on update having set viewDirection. (right, up) is half the flattened forward axis
	 * turned a quarter-turn in the xy plane, so each quad is radius wide across the view and spans z
	 * from drawOffset to drawOffset + height.
	 */
	public synchronized void render() {
		((Buffer) vertexBuffer).clear();
		int spriteCount = 0;
		final HashMap sprites = this.sprites;
		final float horizontal = context.getOffsetX(), vertical = context.getOffsetY(), depth = context.getOffsetZ(),
				right = -0.5F * viewDirection.y, up = 0.5F * viewDirection.x;
		if (!sprites.isEmpty()) {
			for (Sprite sprite : (Collection<Sprite>) sprites.values()) {
				if (sprite.isHidden()) {
					continue;
				}
				final float halfSize = sprite.radius, centerX = sprite.x + horizontal, centerY = sprite.y + vertical,
						x1 = centerX - halfSize * right, y1 = centerY - halfSize * up, x2 = centerX + halfSize * right,
						y2 = centerY + halfSize * up, offset = sprite.z + depth + sprite.drawOffset,
						height = offset + sprite.height,
						u1 = sprite.getLeft(), v1 = sprite.getTop(), u2 = sprite.getRight(), v2 = sprite.getBottom();
				// two triangles per sprite, each vertex as x, y, z, u, v
				vertexBuffer.put(x1).put(y1).put(height).put(u1).put(v1);
				vertexBuffer.put(x1).put(y1).put(offset).put(u1).put(v2);
				vertexBuffer.put(x2).put(y2).put(offset).put(u2).put(v2);
				vertexBuffer.put(x2).put(y2).put(offset).put(u2).put(v2);
				vertexBuffer.put(x2).put(y2).put(height).put(u2).put(v1);
				vertexBuffer.put(x1).put(y1).put(height).put(u1).put(v1);
				spriteCount++;
				// Any further sprites are skipped this frame, since writing past capacity would
				// overflow vertexBuffer.
				if (spriteCount >= capacity) break;
			}
			if (spriteCount > 0) {
				((Buffer) vertexBuffer).flip();
				draw(spriteCount);
			}
		}
	}

	public final synchronized void update(float secsSinceLastFrame) {
		final int framesSinceStart = context.getFrameCount();
		// z is zeroed before normalizing, so the quads turn only about the vertical axis.
		context.getForwardAxis(viewDirection).setZ(0F).normalizeFast();
		Sprite.heading = (float)Math.atan2(viewDirection.y, viewDirection.x);
		HashMap sprites = this.sprites;
		if (!sprites.isEmpty()) {
			final Iterator iterator = sprites.values().iterator();
			while (iterator.hasNext()) {
				try {
					// Removal goes through the iterator, which avoids a
					// ConcurrentModificationException during the loop.
					if (!((Sprite)iterator.next()).update(framesSinceStart, secsSinceLastFrame)) {
						iterator.remove();
					}
				}
				catch (Exception e) {
					// A failing sprite is reported and kept, and the remaining sprites still
					// update.
					context.graphics.handleError(e);
				}
			}
		}		
	}

	protected abstract void draw(int spriteCount);
	
	public synchronized void add(Sprite sprite) {
		// A sprite whose unitId is already present replaces the earlier one.
		sprites.put(sprite.unitId, sprite);
	}
	
	public Sprite[] findAll(Class type) {	
		return findAll(type, null);
	}

	public Sprite[] findAll(Class type, Filter filter) {
		ArrayList filtered = null;
		synchronized (this) {
			for (Sprite sprite : (Collection<Sprite>) sprites.values()) {
				if (type.isInstance(sprite) && ((filter == null) || filter.accept(sprite))) {
					if (filtered == null) filtered = new ArrayList();
					filtered.add(sprite);
				}
			}
		}
		// The array's runtime type is type, so callers can cast it to their subclass array; type
		// must be Sprite or a subclass, or the cast to Sprite[] fails.
		return filtered == null ? (Sprite[])Array.newInstance(type, 0) : 
			(Sprite[])filtered.toArray((Sprite[])Array.newInstance(type, filtered.size()));
	}
	
	public final synchronized Sprite get(int id) {
		return (Sprite)sprites.get(id);
	}
	
}
