/*
 * Collects xyz positions into a fixed-size float buffer that subclasses upload and draw,
 * optionally keeping an axis-aligned bounding box.
 */
package com.calvarex.atlas;

import com.calvarex.engine.math.Vector3;
import com.calvarex.collect.Buffers;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public abstract class VertexBuffer {

	public final int capacity;
	public final PrimitiveType type;
	public final boolean dynamic;
	public final boolean trackBounds;
	protected final FloatBuffer buffer;
	protected int vertexCount;
	private float minX, minY, minZ, maxX, maxY, maxZ;
	
	protected VertexBuffer(final PrimitiveType type, final int capacity, final boolean dynamic, final boolean boundingBox) {
		this.capacity=capacity;
		this.type=type;
		this.dynamic=dynamic;
		this.trackBounds=boundingBox;
		// Three floats per vertex, so capacity counts vertices.
		this.buffer=Buffers.allocateFloats(capacity*3);
	}
	
	public abstract void upload();

	public final VertexBuffer addVertex(final float x, final float y, final float z) {
		final int bufferPosition=buffer.position();
		if (trackBounds) {
			// The first vertex after a clear resets the bounds to its own point.
			if (bufferPosition==0) {
				minX=maxX=x;
				minY=maxY=y;
				minZ=maxZ=z;
			} else {
				if (x<minX) minX=x;
				else if (x>maxX) maxX=x;
				if (y<minY) minY=y;
				else if (y>maxY) maxY=y;
				if (z<minZ) minZ=z;
				else if (z>maxZ) maxZ=z;
			}
		}
		// Vertices beyond capacity are not stored or counted, but they still widen the bounds.
		if (bufferPosition<capacity*3) {
			buffer.put(x).put(y).put(z);
			vertexCount++;
		}
		return this;
	}
	
	public final VertexBuffer addVertex(final Vector3 position) {
		return addVertex(position.x, position.y, position.z);
	}
	
	public abstract void draw();

	public final void clear() {
		((Buffer)buffer).clear();
		vertexCount=0;
	}
	
	public final boolean isEmpty() {
		return vertexCount==0;
	}
	
}
