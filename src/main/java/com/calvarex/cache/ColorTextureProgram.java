/*
 * Shader program for textured drawing tinted by a color: it looks up u_Color once, and
 * applyUniforms sends the context's blend color after the base uniforms.
 */
package com.calvarex.cache;

import static android.opengl.GLES20.*;

import java.io.IOException;

final class ColorTextureProgram extends ShaderProgram {
    final int colorUniformLocation;

    ColorTextureProgram(GlContext glContext) throws IOException {
        super(glContext, "v_color_texture.txt", "f_color_texture.txt");
        colorUniformLocation = glGetUniformLocation(programId, "u_Color");
    }

    @Override
    void applyUniforms() {
        super.applyUniforms();
        glUniform4fv(colorUniformLocation, 1, glContext.blendColor, 0);
    }
}
