/*
 * Sprite shader program that pairs the texture vertex shader with a sprite fragment shader.
 * applyUniforms sends the context's blend color to u_Color after the base matrix.
 */
package com.calvarex.cache;

import static android.opengl.GLES20.*;

import java.io.IOException;

final class SpriteProgram extends ShaderProgram {
    private final int colorUniformLocation;

    SpriteProgram(GlContext glContext) throws IOException {
        super(glContext, "v_texture.txt", "f_sprite.txt");
        colorUniformLocation = glGetUniformLocation(programId, "u_Color");
        glContext.checkGlError("glGetUniformLocation u_Color");
    }

    @Override
    void applyUniforms() {
        super.applyUniforms();
        glUniform4fv(colorUniformLocation, 1, glContext.blendColor, 0);
    }
}
