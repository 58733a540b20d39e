/*
 * GL surface that requires OpenGL ES 2.0, creates a SurfaceRenderer for the activity's game,
 * stores it on the activity and renders continuously. Each touch event goes first to the
 * activity's scale gesture detector and then becomes a pointer down, drag or up call on the game.
 * A press that is short and barely moves is also reported as a tap.
 */
package com.calvarex.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import com.calvarex.engine.math.MathUtils;

class GameSurfaceView extends GLSurfaceView {
    float touchDownX;
    float touchDownY;
    long touchDownTime;

    final BaseActivity activity;

    GameSurfaceView(BaseActivity activity, Context ctx) {
        super(ctx);
        this.activity = activity;
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo cfgInfo = manager.getDeviceConfigurationInfo();
        // Emulator builds are allowed even when they report a lower GL ES version
        if (cfgInfo.reqGlEsVersion < 0x20000 && !(Build.FINGERPRINT.startsWith("generic"))) {
            throw new IllegalStateException("OpenGL ES 2.0 required");
        }
        setEGLContextClientVersion(2);
        // true asks for a config with a depth buffer.
        setEGLConfigChooser(true);
        // activity.game must already be set here, because the renderer keeps that reference for
        // its whole life.
        activity.renderer = new SurfaceRenderer(activity, activity.game, this, getContext());
        setRenderer(activity.renderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                activity.game.onPointerUp(x, y);
                final long delta = System.currentTimeMillis() - touchDownTime;
                // A short press that barely moved counts as a tap
                if (delta >= 50L && delta < 400L && MathUtils.squareFloat(x - touchDownX) +
                        MathUtils.squareFloat(y - touchDownY) < activity.game.graphics.unitSize) {
                    activity.game.onTap(x, y, false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the pointer without any tap check.
                activity.game.onPointerUp(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                activity.game.onPointerDrag(x, y);
                return true;
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                touchDownTime = System.currentTimeMillis();
                activity.game.onPointerDown(x, y);
                return true;
            default:
                // Other actions, such as extra pointers going down, are not handled here.
                return false;
        }
    }
}
