/*
 * Draws quads through one dynamic vertex buffer. The constructor sizes the buffer for the full
 * capacity. Each draw uploads only the filled part of the inherited buffer and draws it as
 * triangles with the given program, then disables the attributes and unbinds the buffer.
 */
package com.calvarex.cache;

import static android.opengl.GLES20.*;

import com.calvarex.atlas.QuadBatch;

final class SpriteBatch extends QuadBatch {
    private final ShaderProgram program;
    private final int vertexBuffer;

    SpriteBatch(GlContext gl, ShaderProgram program, int capacity) {
        super(gl.camera, capacity);
        this.program = program;
        this.vertexBuffer = VboMesh.generateBuffer();
        glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
        // Six vertices per quad (two triangles), each of four floats of four bytes, so a capacity
        // of 100 reserves 9600 bytes.
        glBufferData(GL_ARRAY_BUFFER, capacity * 6 * 4 * 4, null, GL_DYNAMIC_DRAW);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    @Override
    protected void draw(int count) {
        glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
        glBufferSubData(GL_ARRAY_BUFFER, 0, count * 6 * 4 * 4, buffer);
        glEnableVertexAttribArray(program.positionLocation);
        // Each vertex is x, y then u, v, so the stride is 16 bytes and the texture coordinates
        // start at byte 8.
        glVertexAttribPointer(program.positionLocation, 2, GL_FLOAT, false, 16, 0);
        glEnableVertexAttribArray(program.texCoordLocation);
        glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 16, 8);
        program.applyUniforms();
        glDrawArrays(GL_TRIANGLES, 0, count * 6);
        glDisableVertexAttribArray(program.positionLocation);
        glDisableVertexAttribArray(program.texCoordLocation);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }
}
