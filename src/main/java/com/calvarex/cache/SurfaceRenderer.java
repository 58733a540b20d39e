/*
 * Connects the GLSurfaceView render thread to the game. When the surface is created it builds a
 * GlContext and attaches it to the game. When the size changes it sets the GL viewport and passes
 * the new size to that context, and on each frame it asks the game to render. An exception thrown
 * by a frame goes to the game's graphics error handler; a failure while building the context is
 * rethrown.
 */
package com.calvarex.cache;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.calvarex.atlas.AbstractRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SurfaceRenderer implements GLSurfaceView.Renderer {
    private final Activity activity;
    private final GLSurfaceView surfaceView;
    private final AbstractRenderer game;
    private com.calvarex.atlas.Renderer graphics;
    private final Context context;

    public SurfaceRenderer(Activity activity, AbstractRenderer game, GLSurfaceView surfaceView,
                           Context context) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.game = game;
        this.context = context;
    }

    @Override
    public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {
        try {
            game.renderFrame();
        } catch (Exception ex) {
            game.graphics.handleError(ex);
        }
    }

    @Override
    public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Relies on onSurfaceCreated having set the graphics first.
        graphics.updateViewport(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            game.attachGraphics(this.graphics = new GlContext(activity, game, surfaceView, context));
        } catch (Exception ex) {
            // Wraps checked exceptions, which onSurfaceCreated cannot declare, in an unchecked
            // one.
            throw new IllegalStateException(ex);
        }
    }
}
