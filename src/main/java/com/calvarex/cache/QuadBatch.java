/*
 * Draws a SpriteBatch's interleaved vertex data through one program. It copies the data into a
 * dynamic GL buffer sized for the batch and issues one triangle draw per call.
 */
package com.calvarex.cache;

import android.opengl.GLES20;

import com.calvarex.atlas.Renderer;
import com.calvarex.atlas.SpriteBatch;

final class QuadBatch extends SpriteBatch {

	private final ShaderProgram shader;
	/**
	 * GL buffer name; it is distinct from the base class's vertexBuffer data that draw uploads.
	 */
	private final int vertexBuffer;

	QuadBatch(final Renderer platform, final ShaderProgram shader, final int size) {
		super(platform.camera, size);
		this.shader = shader;
		vertexBuffer = VboMesh.generateBuffer();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		// 6 vertices per sprite, 5 floats per vertex, 4 bytes per float
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size * 6 * 5 * 4, null, GLES20.GL_DYNAMIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	@Override
	protected void draw(final int spriteCount) {				
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		// spriteCount must not exceed the size given at construction, or the copy would run past
		// the reserved store.
		GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, spriteCount * 6 * 5 * 4, super.vertexBuffer);
		GLES20.glEnableVertexAttribArray(shader.positionLocation);
		// Each vertex is 5 floats (20 bytes): the position starts at byte 0 and the texture
		// coordinates at byte 12.
		GLES20.glVertexAttribPointer(shader.positionLocation, 3, GLES20.GL_FLOAT, false, 20, 0);
		GLES20.glEnableVertexAttribArray(shader.texCoordLocation);
		GLES20.glVertexAttribPointer(shader.texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, 12);
		shader.applyUniforms();
		// Two triangles per sprite, 6 vertices each; for example, 10 sprites draw 60 vertices.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, spriteCount * 6);		
		GLES20.glDisableVertexAttribArray(shader.positionLocation);
		GLES20.glDisableVertexAttribArray(shader.texCoordLocation);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
}
