package com.calvarex.cache;

import java.io.IOException;

/**
 * Plain textured shader program that needs only the base matrix uniform.
 */
final class TextureProgram extends ShaderProgram {
    TextureProgram(GlContext glContext) throws IOException {
        super(glContext, "v_texture.txt", "f_texture.txt");
    }
}
