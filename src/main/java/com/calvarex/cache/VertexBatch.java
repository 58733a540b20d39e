/*
 * Draws a BitmapFont's vertices with one textured program. The constructor reserves a GL buffer as
 * large as the vertices store, and flush copies the filled part and draws it as triangles with the
 * font texture bound.
 */
package com.calvarex.cache;

import android.opengl.GLES20;

import com.calvarex.atlas.BitmapFont;

import java.io.IOException;

final class VertexBatch extends BitmapFont {
	private final ShaderProgram shader;
	private final int vertexBuffer;	

	VertexBatch(GlContext platform, ShaderProgram shader, String resource) throws IOException  {
		super(platform, resource);
		this.shader = shader;
		vertexBuffer = VboMesh.generateBuffer();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		// capacity counts floats, at 4 bytes each.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.capacity() * 4, null, GLES20.GL_DYNAMIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	@Override
	protected void flush() {		
		// limit counts floats, 5 per vertex: 30 floats give 6 vertices, or two triangles, and 120
		// bytes.
		final int newVertexCount = vertices.limit();
		// An empty batch binds and draws nothing.
		if (newVertexCount > 0) {
			texture.bind();
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
			GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, newVertexCount * 4, vertices);
			GLES20.glEnableVertexAttribArray(shader.positionLocation);
			// Same layout as QuadBatch: 3 position floats, then 2 texture coordinates at byte 12,
			// with a 20-byte stride.
			GLES20.glVertexAttribPointer(shader.positionLocation, 3, GLES20.GL_FLOAT, false, 20, 0);
			GLES20.glEnableVertexAttribArray(shader.texCoordLocation);
			GLES20.glVertexAttribPointer(shader.texCoordLocation, 2, GLES20.GL_FLOAT, false, 20, 12);
			
			shader.applyUniforms();
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, newVertexCount / 5);
			GLES20.glDisableVertexAttribArray(shader.positionLocation);
			GLES20.glDisableVertexAttribArray(shader.texCoordLocation);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			texture.unbind();
		} 		
	}
}
