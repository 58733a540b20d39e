/*
 * An abstract platform layer in which subclasses supply loading, factories for GPU objects, the
 * matrix stack, logging and sound. This class keeps the viewport size, the field of view and the
 * camera's frustum extents, the clear color, the specular power and a queue of tasks. enqueue may
 * be called from any thread; runPendingTasks drains the queue and sends each task's exception to
 * handleError, so one failing task does not stop the rest. updateViewport recomputes the camera
 * values only when the size actually changes.
 */
package com.calvarex.atlas;

import com.calvarex.engine.math.MathUtils;
import com.calvarex.db.Database;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Renderer {
	
	private float fieldOfView=60;
	private int width=1;
	private int height=1;
	private float specularPower=50f;
	protected Color clearColor=new Color(0,0,0,255);
	/**
	 * A concurrent queue, so enqueue can be called from threads other than the one running
	 * runPendingTasks.
	 */
	private final ConcurrentLinkedQueue pendingTasks=new ConcurrentLinkedQueue();
	public final AbstractRenderer camera;
	private final float pixelsPerCm;
	public final float unitSize;
	
	/**
	 * Stores the camera and density before toPixels is called, since unitSize depends on
	 * pixelsPerCm being set; begin2D is not called here.
	 */
	public Renderer(final AbstractRenderer camera, final float pixelsPerCm) {
		this.camera=camera;
		this.pixelsPerCm=pixelsPerCm;
		logInfo("pixelsInCm="+pixelsPerCm);
		// This is the square of pixels per centimetre, the pixel count of one square centimetre:
		// at 40 px/cm it is 1600.
		unitSize=MathUtils.squareFloat(toPixels(1f));
	}

	public abstract Resource loadResource(Object file) throws IOException;

	public abstract VertexBuffer createVertexBuffer(final PrimitiveType type, final int capacity, final boolean dynamic, final boolean boundingBox);

	public abstract Texture loadTexture(String file, boolean linear, boolean repeat, TextureOptions options) throws IOException;
	
	public abstract TextureAtlas createTextureAtlas(int size);
	
	public abstract IndexedMesh createIndexedMesh(LightingMode lighting, boolean texture, boolean color);
	
	public abstract InputStream openAsset(String name) throws IOException;
	
	protected abstract void begin2D();
	
	public abstract void pushMatrix();
	
	public abstract void setLineWidth(float width);
	
	public abstract void setLightDirection(float x, float y, float z);
	
	public abstract void setColor(float red, float green, float blue, float alpha);
	
	protected abstract void setLookAt(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3);
	
	public final void setColorBytes(int red, int green, int blue, int alpha) {
		// Byte values from 0 to 255 are scaled to the 0..1 range that setColor takes.
		setColor(red/255f, green/255f, blue/255f, alpha/255f);
	}
	
	public final void setClearColor(final Color color) {
		if (color==null) throw new NullPointerException();
		this.clearColor=color;
	}
	
	public abstract void runOnUiThread(Runnable task);
	
	public abstract void handleError(final Throwable e);
	
	public abstract void setContinuousRendering(boolean smooth);
	
	public abstract void setCulling(boolean option, boolean cull);
	
	public boolean updateViewport(final int width, final int height) {
		// An unchanged size returns false and leaves the camera as it is; the fields start at 1x1,
		// so a first call with 1x1 also does nothing.
		if (this.width==width && this.height==height) return false;
		this.width=width;
		this.height=height;
		final float aspectRatio=(float)width/height;
		// Up to 4:3 the field of view stays at 60 degrees; wider windows take the larger of 10
		// and 80/aspect, e.g. 16:9 gives 45.
		if (aspectRatio<=4f/3f) {
			fieldOfView=60f;
		} else {
			this.fieldOfView=MathUtils.maxFloat(10f, 80f/aspectRatio);
		}
		// half of the field of view, converted from degrees to radians
		camera.halfHeight=(float)Math.tan(fieldOfView*0.008726646259971648);
		camera.halfWidth=camera.halfHeight*aspectRatio;
		// These are the distances from the eye to the frustum's side and top edges at unit depth:
		// at 4:3, halfWidth ≈ 0.770 gives originX ≈ 1.262.
		camera.originX=(float)Math.sqrt(camera.halfWidth*camera.halfWidth+1f);
		camera.originY=(float)Math.sqrt(camera.halfHeight*camera.halfHeight+1f);
		return true;
	}
	
	public abstract BitmapFont loadFont(String prefix) throws IOException;
	
	public abstract SpriteBatch createSpriteBatch(int maxTriangles);
	
	public abstract void setConstantAlphaBlend(boolean enable);
	
	public abstract void setPointSize(float pixels);
	
	public abstract void translate(float x, float y, float z);
	
	public final void scaleUniform(float factor) {
		scale(factor, factor, factor);
	}
	
	public abstract void scale(float x, float y, float z);
	
	public abstract void popMatrix();
	
	public abstract void logInfo(String name);
	
	public abstract QuadBatch createQuadBatch(int size);
	
	public final void enqueue(Runnable task) {
		// Null tasks are dropped without error.
		if (task!=null) pendingTasks.add(task);
	}
	
	public abstract void logError(String title);
	
	public final void setSpecularPower(float specularPower) {
		this.specularPower=specularPower;
	}
	
	public abstract Database openDatabase(String file) throws SQLException;
	
	public final float toPixels(float cm) {
		// A linear conversion using the density passed to the constructor.
		return pixelsPerCm*cm;
	}
	
	public abstract void playSound(String name);
	
	public abstract void checkGlError(String message, boolean error);
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}

	/**
	 * Always with the fatal flag set.
	 */
	public final void checkGlError(String operation) {
		checkGlError(operation, true);
	}
	
	public final float getAspectRatio() {
		return (float)width/height;
	}
	
	public final float getFieldOfView() {
		return fieldOfView;
	}

	public final float getSpecularPower() {
		return specularPower;
	}

	final void updateProjection() {
		updateViewport(width, height);
	}
	
	protected void runPendingTasks() {
		Runnable task=null;
		// The loop polls until the queue is empty, so tasks enqueued while it runs are also run in
		// this pass; only Exception is caught, so an Error propagates.
		while ((task=(Runnable)pendingTasks.poll())!=null) try {
			task.run();
		} catch (Exception e) {
			handleError(e);
		}
	}

}
