/*
 * Shader program for specular lighting that looks up light, eye and specular power uniforms. Each
 * applyUniforms sends the base matrix, then the eye position and light direction moved into model
 * space, then the specular power.
 */
package com.calvarex.cache;

import static android.opengl.GLES20.*;

import android.opengl.Matrix;

import java.io.IOException;

final class SpecularProgram extends ShaderProgram {
    /**
     * Scratch arrays are reused on every call, so applying uniforms allocates nothing.
     */
    private final float[] inverseMatrix = new float[16];
    private final float[] eyePos = new float[4];
    private final float[] lightVec = new float[4];
    private final int lightVecLocation;
    private final int eyeLocation;
    private final int specLocation;

    SpecularProgram(GlContext glContext) throws IOException {
        super(glContext, "v_specular.txt", "f_specular.txt");
        lightVecLocation = glGetUniformLocation(programId, "u_LightVec");
        glContext.checkGlError("glGetUniformLocation u_LightVec");
        eyeLocation = glGetUniformLocation(programId, "u_Eye");
        glContext.checkGlError("glGetUniformLocation u_Eye");
        specLocation = glGetUniformLocation(programId, "u_Spec");
        glContext.checkGlError("glGetUniformLocation u_Spec");
    }

    @Override
    void applyUniforms() {
        super.applyUniforms();
        // Eye and light are transformed into model space by the inverted view matrix
        Matrix.invertM(inverseMatrix, 0, glContext.viewMatrix, 0);
        Matrix.multiplyMV(eyePos, 0, inverseMatrix, 0, glContext.eyePosition, 0);
        Matrix.multiplyMV(lightVec, 0, inverseMatrix, 0, glContext.lightDirection, 0);
        // Only the first three components of each transformed 4-vector are sent.
        glUniform3fv(lightVecLocation, 1, lightVec, 0);
        glUniform3fv(eyeLocation, 1, eyePos, 0);
        glUniform1f(specLocation, glContext.getSpecularPower());
    }
}
