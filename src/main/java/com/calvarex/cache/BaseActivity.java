/*
 * Hosts the game inside an Android activity. A subclass supplies the game renderer through
 * createGame, and startGame builds a pinch gesture detector and a GameSurfaceView, then makes that
 * view the whole content. The view reads the game and the gesture detector from this activity, so
 * startGame sets both before creating it. Lifecycle callbacks pass pause, resume and stop on to
 * the view and the game when they exist, and invoke closes the activity on the UI thread.
 */
package com.calvarex.cache;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.widget.LinearLayout;

import com.calvarex.atlas.AbstractRenderer;
import com.calvarex.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseActivity extends Activity implements Callback {
    private GLSurfaceView glView;
    SurfaceRenderer renderer;
    AbstractRenderer game;
    ScaleGestureDetector gestureDetector;
    private ArrayList pendingItems = new ArrayList();
    private HashMap registry = new HashMap();

    protected abstract AbstractRenderer createGame(String tag);

    @Override
    public void invoke() {
        // finish is posted through runOnUiThread so it runs on the UI thread whichever thread
        // calls invoke.
        runOnUiThread(new FinishRunnable(this));
    }

    protected void startGame(String tag) {
        // A game made by an earlier call is kept, so a repeated startGame reuses it and ignores
        // the new tag.
        if (game == null) {
            game = createGame(tag);
        }
        gestureDetector = new ScaleGestureDetector(this, new ScaleGestureListener(this));
        // Created after game and gestureDetector because the view's constructor reads game and its
        // touch handling reads gestureDetector.
        glView = new GameSurfaceView(this, this);

        final LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) findViewById(android.R.id.content).getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);

        setContentView(glView);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    protected void onPause() {
        System.err.println("onPause");
        super.onPause();
        if (glView != null) {
            glView.onPause();
        }
        if (game != null) {
            game.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
    }

    @Override
    protected void onStop() {
        try {
            // The game's onStop is skipped until it has graphics, which arrive when the GL surface
            // is created; the finally block makes super.onStop run even if it throws.
            if (game != null && game.graphics != null) {
                game.onStop();
            }
        } finally {
            super.onStop();
        }
    }
}
