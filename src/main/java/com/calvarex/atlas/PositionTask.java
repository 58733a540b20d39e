/*
 * Runs on the UI thread and passes the renderer's current pointer coordinates to onPointerMove.
 */
package com.calvarex.atlas;

class PositionTask implements Runnable {

    final FrameTask task;

    PositionTask(FrameTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.task.onPointerMove(task.task.pointerX,task.task.pointerY);
    }
}
