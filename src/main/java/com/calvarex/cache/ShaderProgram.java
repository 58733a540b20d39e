/*
 * Base class for the shader programs. The constructor reads two shader sources from assets,
 * compiles them, links them into one program and caches the locations of the matrix uniform and of
 * the attributes every subclass shares. Subclasses look up their own uniforms after it and extend
 * applyUniforms, which makes the program current and sends the context's MVP matrix. Meshes and
 * sprite batches call applyUniforms after setting vertex attributes and before drawing. All of
 * this issues GL calls, so it needs a current GL context.
 */
package com.calvarex.cache;

import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

abstract class ShaderProgram {
    final GlContext glContext;
    protected final int programId;
    final int mvpMatrixLocation;
    /**
     * glGetAttribLocation returns -1 when the linked shaders don't use an attribute.
     */
    final int positionLocation;
    final int normalLocation;
    final int texCoordLocation;
    final int colorLocation;

    ShaderProgram(GlContext glContext, String vertexShaderAsset, String fragmentShaderAsset) throws
            IOException {
        this.glContext = glContext;

        final int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, readAsset(vertexShaderAsset));
        final int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,
                readAsset(fragmentShaderAsset));

        programId = GLES20.glCreateProgram();
        glContext.checkGlError("glCreateProgram");

        GLES20.glAttachShader(programId, vertexShader);
        glContext.checkGlError("glAttachShader");
        GLES20.glAttachShader(programId, fragmentShader);
        glContext.checkGlError("glAttachShader");

        GLES20.glLinkProgram(programId);
        glContext.checkGlError("glLinkProgram");

        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
        glContext.checkGlError("glGetUniformLocation u_MVPMatrix");

        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        glContext.checkGlError("glGetAttribLocation a_Position");
        normalLocation = GLES20.glGetAttribLocation(programId, "a_Normal");
        glContext.checkGlError("glGetAttribLocation a_Normal");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TexCoord");
        glContext.checkGlError("glGetAttribLocation a_TexCoord");
        colorLocation = GLES20.glGetAttribLocation(programId, "a_Color");
        glContext.checkGlError("glGetAttribLocation a_Color");
    }

    private final int compileShader(int type, String shaderCode) {
        final int shaderId = GLES20.glCreateShader(type);
        glContext.checkGlError("glCreateShader");
        GLES20.glShaderSource(shaderId, shaderCode);
        glContext.checkGlError("glShaderSource");
        GLES20.glCompileShader(shaderId);
        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        // A failed compile throws IllegalStateException with the driver's log as its message, so a
        // shader syntax error surfaces at construction.
        if (compileStatus[0] == 0) {
            // The log has to be read while the shader still exists
            final String infoLog = GLES20.glGetShaderInfoLog(shaderId);
            GLES20.glDeleteShader(shaderId);
            throw new IllegalStateException(infoLog);
        }
        glContext.checkGlError("glCompileShader");
        return shaderId;
    }

    private final String readAsset(String name) throws IOException {
        final StringWriter writer = new StringWriter(1024);
        // Sources are decoded as US-ASCII, so shader assets need to be plain ASCII text.
        final InputStreamReader src = new InputStreamReader(GlContext.openAsset(glContext.context, name),
                "US-ASCII");
        try {
            final char[] buf = new char[4096];
            int n;
            // read returns -1 at the end of the stream; chunks of up to 4096 chars are appended
            // until then.
            while ((n = src.read(buf)) > 0) {
                writer.write(buf, 0, n);
            }
        } finally {
            src.close();
        }
        return writer.toString();
    }

    /**
     * Leaves this program current, which is why subclasses call super first: their glUniform calls
     * then go to this program.
     */
    void applyUniforms() {
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, glContext.mvpMatrix, 0);
    }
}
