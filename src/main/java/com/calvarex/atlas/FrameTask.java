/*
 * Runs on the renderer's executor and hands a PositionTask to the graphics UI thread.
 */
package com.calvarex.atlas;

class FrameTask implements Runnable {

    final AbstractRenderer task;

    FrameTask(AbstractRenderer task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.graphics.runOnUiThread(new PositionTask(this));
    }
}
