/*
 * Keeps a GL array buffer of xyz positions for a VertexBuffer. It fills the buffer from the base
 * class's data and draws it with one program, binding only the position attribute.
 */
package com.calvarex.cache;

import android.opengl.GLES20;

import com.calvarex.atlas.PrimitiveType;
import com.calvarex.atlas.VertexBuffer;

import java.nio.Buffer;

final class PositionBuffer extends VertexBuffer {	
	private final ShaderProgram shader;	
	private Integer vertexBuffer;

	PositionBuffer(final PrimitiveType type, final ShaderProgram shader, final int size, final boolean dynamic, final boolean boundingBox) {
		super(type, size, dynamic, boundingBox);
		this.shader = shader;		
		vertexBuffer = VboMesh.generateBuffer();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		// Reserves room for size vertices of 3 floats at 4 bytes each, with no data yet; for
		// example, size 100 gives 1200 bytes. The dynamic flag only picks the usage hint.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size * 3 * 4, null, dynamic ? GLES20.GL_DYNAMIC_DRAW : GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);	
	}
	
	@Override
	public void upload() {		
		((Buffer) buffer).flip();		
		vertexCount = buffer.limit() / 3;
		// An empty buffer uploads nothing, and draw then skips drawing.
		if (vertexCount != 0) {
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);			
			GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, vertexCount * 3 * 4, buffer);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);			
		}		
	}

	@Override
	public void draw() {		
		// A nonzero position means floats were written since the last flip, so they are uploaded
		// first; otherwise the previous upload is drawn again.
		if (buffer.position() != 0)
			upload();
		if (vertexCount != 0) {
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);	    						
			GLES20.glEnableVertexAttribArray(shader.positionLocation);
			// Tightly packed positions: 3 floats, 12-byte stride, starting at offset 0.
			GLES20.glVertexAttribPointer(shader.positionLocation, 3, GLES20.GL_FLOAT, false, 12, 0);
			
			shader.applyUniforms();
			GLES20.glDrawArrays(type.glMode, 0, vertexCount);
			GLES20.glDisableVertexAttribArray(shader.positionLocation);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		}
	}

	
}
