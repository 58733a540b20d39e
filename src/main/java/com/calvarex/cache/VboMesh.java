/*
 * Stores an indexed mesh in two GL buffers, one for vertex floats and one for short indices, and
 * draws it with a shader program. upload creates both buffers on first use and refills them.
 * bindAttribs binds them and points the program's attributes at the interleaved layout chosen by
 * the lighting, texture and color flags. draw binds, draws every index, then disables the same
 * attributes. release deletes both buffers, and a later upload creates new ones.
 */
package com.calvarex.cache;

import static android.opengl.GLES20.*;

import com.calvarex.atlas.LightingMode;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

final class VboMesh extends com.calvarex.atlas.IndexedMesh {
    /**
     * Shared by all meshes, so generateBuffer can reuse this array instead of allocating one.
     */
    private static final int[] scratchIds = new int[1];

    private int[] bufferIds;
    private final ShaderProgram program;

    VboMesh(ShaderProgram program, LightingMode lighting, boolean isTextured, boolean isColored) {
        super(lighting, isTextured, isColored);
        this.program = program;
    }

    static int generateBuffer() {
        glGenBuffers(1, scratchIds, 0);
        return scratchIds[0];
    }

    public void drawElements(int startIndex, int numIndices) {
        // With an index buffer bound, the last argument is a byte offset into it, not an index
        // count: two bytes per short index.
        glDrawElements(GL_TRIANGLES, numIndices, GL_UNSIGNED_SHORT, startIndex * 2);
    }

    @Override
    public void release() {
        if (bufferIds != null) {
            glDeleteBuffers(2, bufferIds, 0);
            bufferIds = null;
        }
    }

    public void disableAttribs() {
        glDisableVertexAttribArray(program.positionLocation);
        // bindAttribs enabled normals for VERTEX and ON lighting, so here the check is against
        // OFF.
        if (lighting != LightingMode.OFF) {
            glDisableVertexAttribArray(program.normalLocation);
        }
        if (hasUV) {
            glDisableVertexAttribArray(program.texCoordLocation);
        }
        if (hasColor) {
            glDisableVertexAttribArray(program.colorLocation);
        }
        // Both buffers are unbound so that later GL calls don't use this mesh's buffers.
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    @Override
    protected final void upload() {
        if (bufferIds == null) {
            bufferIds = new int[2];
            glGenBuffers(2, bufferIds, 0);
        }
        final ShortBuffer shorts = getShortBuffer();
        final FloatBuffer floats = getFloatBuffer();
        glBindBuffer(GL_ARRAY_BUFFER, bufferIds[0]);
        // Sizes are in bytes, four per float and two per short, taken from each buffer's limit.
        glBufferData(GL_ARRAY_BUFFER, floats.limit() << 2, floats, GL_STATIC_DRAW);
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, bufferIds[1]);
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, shorts.limit() << 1, shorts, GL_STATIC_DRAW);
    }

    public void bindAttribs() {
        // Needs upload to have run first, since bufferIds is null until then.
        glBindBuffer(GL_ARRAY_BUFFER, bufferIds[0]);
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, bufferIds[1]);
        glEnableVertexAttribArray(program.positionLocation);
        glVertexAttribPointer(program.positionLocation, 3, GL_FLOAT, false, vertexBytes, 0);

        int offset = 0;
        if (lighting == LightingMode.VERTEX) {
            // Per-vertex lighting reuses the position as the normal
            glEnableVertexAttribArray(program.normalLocation);
            glVertexAttribPointer(program.normalLocation, 3, GL_FLOAT, false, vertexBytes, 0);
        } else if (lighting == LightingMode.ON) {
            // With full lighting the normal is stored after the position, so it starts at byte 12.
            offset = 12;
            glEnableVertexAttribArray(program.normalLocation);
            glVertexAttribPointer(program.normalLocation, 3, GL_FLOAT, false, vertexBytes,
                    offset);
        }
        // Skips the 12 bytes of the position or the normal: the next field starts at byte 12 when
        // no separate normal is stored, or at byte 24 when one is.
        offset += 12;
        if (hasUV) {
            glEnableVertexAttribArray(program.texCoordLocation);
            glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, vertexBytes,
                    offset);
            offset += 8;
        }
        if (hasColor) {
            glEnableVertexAttribArray(program.colorLocation);
            // Color is four unsigned bytes scaled to 0 to 1, placed after any texture coordinates;
            // with ON lighting and UVs it starts at byte 32.
            glVertexAttribPointer(program.colorLocation, 4, GL_UNSIGNED_BYTE, true, vertexBytes,
                    offset);
        }
        // Sent last; this also makes the program current before drawing.
        program.applyUniforms();
    }

    @Override
    public void draw() {
        bindAttribs();
        // The inherited count is used as the number of indices, starting from the first.
        drawElements(0, count);
        disableAttribs();
    }
}
