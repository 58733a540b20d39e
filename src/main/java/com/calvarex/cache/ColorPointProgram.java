/*
 * Shader program for colored points that looks up the u_Color and u_Point uniforms once at
 * construction. Each applyUniforms sends the context's blend color and point size after the base
 * matrix.
 */
package com.calvarex.cache;

import static android.opengl.GLES20.*;

import java.io.IOException;

final class ColorPointProgram extends ShaderProgram {
    private final int colorUniformLocation;
    private final int pointLocation;

    ColorPointProgram(GlContext glContext) throws IOException {
        super(glContext, "v_color.txt", "f_color.txt");
        colorUniformLocation = glGetUniformLocation(programId, "u_Color");
        glContext.checkGlError("glGetUniformLocation u_Color");
        pointLocation = glGetUniformLocation(programId, "u_Point");
        glContext.checkGlError("glGetUniformLocation u_Point");
    }

    @Override
    void applyUniforms() {
        super.applyUniforms();
        glUniform4fv(colorUniformLocation, 1, glContext.blendColor, 0);
        glUniform1f(pointLocation, glContext.pointSize);
    }
}
