package com.calvarex.cache;

import java.io.IOException;

/**
 * Shader program for per-vertex colors; applyUniforms adds nothing, so only the base matrix is
 * sent.
 */
final class VarColorProgram extends ShaderProgram {
    VarColorProgram(GlContext glContext) throws IOException {
        super(glContext, "v_var_color.txt", "f_var_color.txt");
    }

    @Override
    void applyUniforms() {
        super.applyUniforms();
    }
}
