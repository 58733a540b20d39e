/*
 * Base for a 3D view that owns a camera and a fixed per-frame draw order. setOrientation turns
 * yaw, pitch and roll into perpendicular unit axes forward, right and up. computeClipCode,
 * classifyBox and isBoxCulled use those axes, origin and the depth range to test points and boxes
 * against the view volume. attachGraphics must run before renderFrame, which times the frame,
 * samples statistics, calls update and drawScene, then switches to 2D for the overlay. A pointer
 * press or a large enough drag schedules a FrameTask on the executor 1500 ms later, and pointer up
 * cancels it.
 */
package com.calvarex.atlas;

import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;
import com.calvarex.cache.CpuUsageMeter;
import com.calvarex.callback.Callback;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbstractRenderer {

    float originY;

    public abstract void update(float deltaTime);

    private long dragStartTime = Long.MIN_VALUE;

    final Vector3 right = new Vector3();

    /**
     * Volatile, so a write is visible to other threads; the axis vectors derived from these angles
     * are plain fields.
     */
    private volatile float yaw = 0.0f, pitch = 0.0f, roll = 0.0f;

     float pointerX,pointerY;

    private ScheduledFuture pendingFrame;

    private long lastFrameNanos;

    /**
     * fps starts at 60 and is a smoothed average, deltaSeconds is the last clamped step, and
     * nearDistance and farDistance bound the forward distance in computeClipCode.
     */
    private float deltaSeconds, elapsedSeconds, fps = 60, farDistance = 60, nearDistance = 1;

    public Renderer graphics;

    private int frameCounter;

    /**
     * Refreshed only every 64 frames by renderFrame; cpuLoad reads 100 until the first sample.
     */
    private int memoryUsageKb = 0,cpuLoad = 100;

    public final Callback host;

    final Vector3 forward = new Vector3();

    public final boolean autoStart;

    public void onTap(float amountX, float amountY, boolean isControlDown) {}

    public Resource loadResource(Object hash) {
        return null;
    }

    protected void afterOverlay() {}

    public void onPointerUp(float x, float y) {
        pointerX = x;
        pointerY = y;
        cancelPendingPress();
    }

    /**
     * Returns outcode bits for a world point: 1 nearer than nearDistance, 2 beyond farDistance, 4
     * and 8 past the left and right sides, 0x20 and 0x10 below and above. The side tests divide
     * the right and up offsets by halfWidth and halfHeight and compare them with the forward
     * distance. Example: forward 2, right offset 1 and halfWidth 0.5 give 2 >= 2, so bit 8 is set.
     */
    public final short computeClipCode(float x, float y, float z) {
        x -= origin.x;
        y -= origin.y;
        z -= origin.z;
        float forwardComponent = forward .dot(x, y, z);
        float rightComponent  = right.dot(x, y, z) /halfWidth;
        float upComponent  = up.dot(x, y, z) / halfHeight;
        short clipCode=0;
        if (forwardComponent <= nearDistance) {
            clipCode = 1;
        }
        else if (forwardComponent >= farDistance) {
            clipCode = 2;
        }
        // With forward >= 0 each pair is tested with else if, so at most one bit of each pair is
        // set.
        if(forwardComponent>=0) {
            if (rightComponent <= - forwardComponent) {
                clipCode |= 0x4;
            }
            else if (rightComponent  >= forwardComponent) {
                clipCode |= 0x8;
            }
            if (upComponent  <= - forwardComponent) {
                clipCode |= 0x20;
            }
            else if (upComponent  >= forwardComponent) {
                clipCode |= 0x10;
            }
        }
        else {
            // Behind the camera -forward exceeds forward, so both bits of a pair can be set:
            // forward -1 and right offset 0 set both 4 and 8.
            if (rightComponent <= - forwardComponent) {
                clipCode |= 0x4;
            }
            if (rightComponent  >= forwardComponent) {
                clipCode |= 0x8;
            }
            if (upComponent  <= - forwardComponent) {
                clipCode |= 0x20;
            }
            if (upComponent  >= forwardComponent) {
                clipCode |= 0x10;
            }
        }
        return clipCode;
    }

    /**
     * Stores the pointer as the reference position for the drag threshold and schedules a
     * FrameTask 1500 ms out; only a press stamps dragStartTime.
     */
    private void scheduleDelayedTask(boolean isPress) {
        lastPointerX = pointerX;
        lastPointerY = pointerY;
        if (isPress) {
            dragStartTime = System.currentTimeMillis();
        }
        pendingFrame = executor.schedule(new FrameTask(this), 1500,TimeUnit.MILLISECONDS);
    }

    /**
     * A pool fixed at three threads runs the delayed pointer tasks; graphics stays null until
     * attachGraphics.
     */
    public AbstractRenderer(Callback host,boolean autoStart) {
        this.host = host;
        this.autoStart = autoStart;
        executor = new ScheduledThreadPoolExecutor(3);
        executor.setMaximumPoolSize(3);
    }

    private float lastPointerX;

    float halfHeight;

     float originX;

    public abstract void drawScene();

    public void onZoom(float distance) {}

    public void onPointerMove(float x, float y) {}

    final Vector3 origin = new Vector3(), up = new Vector3();

    public void onStop() {

    }

    private float lastPointerY;

    public final float getElapsedTime() {
        return elapsedSeconds;
    }

    public final int getFps() {
        return MathUtils.roundToInt(fps);
    }

    float halfWidth;

    /**
     * Tests the four corners at z1 and, only when z2 > z1, the four at z2. clipMask1 keeps bits
     * shared by every corner and clipMask2 collects any bit. Example: all corners beyond
     * farDistance leave bit 2 in clipMask1, giving TRUE.
     */
    public Boolean classifyBox(float x1, float y1, float z1, float x2, float y2, float z2) {
        // TRUE: every corner lies outside the same frustum plane; FALSE: every corner is inside; null: the box crosses a plane
        short code1 = computeClipCode(x1, y1, z1);
        short code2 = computeClipCode(x1, y2, z1);
        short code3 = computeClipCode(x2, y1, z1);
        short code4 = computeClipCode(x2, y2, z1);
        short clipMask1 = (short) (0x3f & code1 & code2 & code3 & code4);
        short clipMask2 = (short) (code1 | code2 | code3 | code4);
        if (z2 > z1) {
            code1 = computeClipCode(x1, y1, z2);
            code2 = computeClipCode(x1, y2, z2);
            code3 = computeClipCode(x2, y1, z2);
            code4 = computeClipCode(x2, y2, z2);
            clipMask1 = (short) (clipMask1 & code1 & code2 & code3 & code4);
            clipMask2 = (short) (clipMask2 | code1 | code2 | code3 | code4);
        }
        return clipMask1 != 0 ? Boolean.TRUE : clipMask2 == 0 ? Boolean.FALSE : null;
    }

    /**
     * Needs attachGraphics first, because lastFrameNanos is the time base and graphics is used
     * directly.
     */
    public final void renderFrame() throws IOException {

        final float nanosToSeconds = 1E-9f;
        // now is seconds since attachGraphics; the step since the previous frame is clamped to
        // [0.001, 1], so a stall or a zero step cannot produce a huge delta or an infinite
        // 1/frameTime. elapsedSeconds keeps the unclamped time.
        final float now = (System.nanoTime() - lastFrameNanos) * nanosToSeconds;
        final float frameTime = MathUtils.clampFloat(now - elapsedSeconds, 1f / 1000, 1);
        elapsedSeconds = now;
        deltaSeconds = frameTime;
        // Moving average that keeps 999/1000 of the old value: at fps 60, a 0.02 s frame (50 fps)
        // gives (59940 + 50) / 1000 = 59.99.
        fps = (999.0f * fps + 1.0f / frameTime) * 0.001f;
        // The counter is incremented first; the CPU is sampled at residue 20 and memory at residue
        // 40 of each 64 frames, so the two reads never fall on the same frame.
        if((++frameCounter & 63) == 20) {
            cpuLoad = MathUtils.roundToInt(CpuUsageMeter.getCpuUsage() * 100);
        }
        if((frameCounter & 63) == 40) {
            final Runtime runtime = Runtime.getRuntime();
            memoryUsageKb = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1000);
        }
        // update runs before setLookAt, so camera changes it makes apply to this frame.
        update(frameTime);
        Renderer graphics = this.graphics;
        graphics.setLookAt(origin.x, origin.y, origin.z,origin.x + forward.x, origin.y + forward.y, origin.z + forward.z, up.x,up.y, up.z);
        graphics.runPendingTasks();
        // Colour is reset to white before each pass, and setCulling gets true for the scene pass
        // and false for the overlay.
        graphics.setColor(1, 1, 1, 1);
        graphics.setCulling(true, true);
        drawScene();
        graphics.checkGlError("draw3D",false);
        graphics.begin2D();
        graphics.setColor(1, 1, 1, 1);
        graphics.setCulling(false, false);
        drawOverlay();
        afterOverlay();
        graphics.checkGlError("draw2D",false);
    }

    /**
     * Same shared-bit test as classifyBox, but ANDs one corner at a time and returns false as soon
     * as the mask reaches zero, skipping the remaining corners.
     */
    public final boolean isBoxCulled(float x1, float y1, float z1, float x2, float y2, float z2) {
        short clipMask;
        if ((clipMask = (short) (0x3f & computeClipCode(x1, y1, z1))) == 0
            || (clipMask = (short) (clipMask & computeClipCode(x1, y2, z1))) == 0
            || (clipMask = (short) (clipMask & computeClipCode(x2, y1, z1))) == 0
            || (clipMask = (short) (clipMask & computeClipCode(x2, y2, z1))) == 0) {
            return false;
        }
        if (z2 > z1) {
            if ((clipMask = (short) (clipMask & computeClipCode(x1, y1, z2))) == 0
                || (clipMask = (short) (clipMask & computeClipCode(x1, y2, z2))) == 0
                || (clipMask = (short) (clipMask & computeClipCode(x2, y1, z2))) == 0
                || (clipMask & computeClipCode(x2, y2, z2)) == 0) {
                return false;
            }
        }
        return true;
    }

    public void onPointerDrag(float x, float y) {
        pointerX = x;
        pointerY = y;
        // Compares the squared movement since the last scheduling with unitSize. With unitSize 4,
        // a move of (1,1) gives 2 and keeps the timer, while a move of (2,0) gives 4 and restarts
        // it.
        if (MathUtils.squaredLength2(x - lastPointerX, y - lastPointerY) >= graphics.unitSize) {
            cancelPendingPress();
            scheduleDelayedTask(false);
        }
    }

    /**
     * cancel(false) does not interrupt a task that is already running.
     */
    private void cancelPendingPress() {
        dragStartTime = Long.MIN_VALUE;
        if (pendingFrame != null) {
            pendingFrame.cancel(false);
            pendingFrame = null;
        }
    }

    /**
     * Copies the axis into insert when one is given (copyFrom returns it), otherwise into a new
     * vector, so the internal field is never handed out.
     */
    public final Vector3 getRightAxis(Vector3 insert) {
        return insert == null?new Vector3(right):insert.copyFrom(right);
    }

    public void drawOverlay() throws IOException {}

    public float getOffsetZ() {

        return 0;
    }

    public final void setYaw(float v) {
        setOrientation(v, pitch, roll);
    }

    public void onPointerDown(float x, float y) {
        pointerX = x;
        pointerY = y;
        scheduleDelayedTask(true);
    }

    public void onPause() {

    }

    public float getOffsetY() {
        return 0;
    }

    public void attachGraphics(Renderer graphics) throws IOException, SQLException {
        this.graphics = graphics;
        this.lastFrameNanos = System.nanoTime();
    }

    public float getOffsetX() {
        return 0;
    }

    public final Vector3 getForwardAxis(Vector3 insert) {
        return insert == null?new Vector3(forward):insert.copyFrom(forward);
    }

    public final Vector3 getUpAxis(Vector3 insert) {
        return insert == null?new Vector3(up):insert.copyFrom(up);
    }

    public final void setPitch(float v) {
        setOrientation(yaw, v, roll);
    }

    public final ScheduledThreadPoolExecutor executor;

    /**
     * Yaw and roll are wrapped, and pitch is clamped to [-1.57, 1.57] so cos(pitch) stays
     * positive. The axes treat z as up: with all angles 0, forward is (1,0,0), right is (0,-1,0)
     * and up is (0,0,1).
     */
    public final void setOrientation(float newAngleRadians, float pitchRadians, float rollRadians){
        this.yaw = MathUtils.wrapAngle(newAngleRadians);
        if(pitchRadians <= -1.57)
        {
            this.pitch = -1.57f;
        }
        else if(pitchRadians >= 1.57f)
        {
            this.pitch = 1.57f;
        }
        else
        {
            this.pitch = pitchRadians;
        }
        this.roll = MathUtils.wrapAngle(rollRadians);
        final float cosYaw = MathUtils.cos(yaw);
        final float sinYaw = MathUtils.sin(yaw);
        final float cosPitch = MathUtils.cos(pitch);
        final float sinPitch = MathUtils.sin(pitch);
        final float cosRoll = MathUtils.cos(roll);
        final float sinRoll = MathUtils.sin(roll);
        float v0 = sinPitch * cosYaw,v1=sinPitch * sinYaw;
        right.set(cosRoll * sinYaw + sinRoll * v0,(-cosRoll * cosYaw) + sinRoll * v1,-sinRoll * cosPitch);
        up.set(sinRoll * sinYaw - v0 * cosRoll,-sinRoll * cosYaw - v1 * cosRoll,cosRoll * cosPitch);
        forward.set(cosYaw * cosPitch,sinYaw * cosPitch,sinPitch);
    }

    /**
     * Calls updateProjection only when a value changes; graphics must already be attached.
     */
    public void setDepthRange(float near,float far) {
        if(nearDistance != near || farDistance != far) {
            this.nearDistance = near;this.farDistance = far;
            graphics.updateProjection();
        }
    }

    public final void setOrigin(Vector3 point) {
        this.origin.copyFrom(point);
    }

    public final float getNearDistance() {
        return this.nearDistance;
    }

    public final float getDeltaTime() {
        return deltaSeconds;
    }

    /**
     * Derived from the smoothed fps, unlike getDeltaTime, which returns the last clamped step.
     */
    public final float getFrameTime() {
        return 1 / fps;
    }

    public final float getFarDistance() {
        return this.farDistance;
    }

    public final int getFrameCount() {
        return frameCounter;
    }

    public final float getYaw() {
        return yaw;
    }

    public final int getMemoryUsage() {
        return memoryUsageKb;
    }

    public final int getCpuLoad() {
        return cpuLoad;
    }
}
