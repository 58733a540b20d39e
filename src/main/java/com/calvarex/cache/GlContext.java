/*
 * Implements the engine's Renderer on OpenGL ES 2.0 for a GLSurfaceView, and also serves assets,
 * sounds, databases and logging to the game. Drawing state lives in float arrays shared with the
 * shader programs and batch classes built here. updateViewport builds the projection, setLookAt
 * multiplies the view onto it, and translate, scale, pushMatrix and popMatrix then edit mvpMatrix
 * and modelMatrix together, while begin2D replaces both with a pixel-space setup. The factory
 * methods pick a shader program for each mesh, buffer, font or batch they create. Sounds go
 * through a small LRU cache of SoundPool ids that is loaded and played on the UI thread.
 */
package com.calvarex.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.util.TypedValue;

import com.calvarex.db.Database;
import com.calvarex.engine.math.MathUtils;
import com.calvarex.atlas.BitmapFont;
import com.calvarex.atlas.LightingMode;
import com.calvarex.atlas.IndexedMesh;
import com.calvarex.atlas.PrimitiveType;
import com.calvarex.atlas.Renderer;
import com.calvarex.atlas.Resource;
import com.calvarex.atlas.AbstractRenderer;
import com.calvarex.atlas.Texture;
import com.calvarex.atlas.TextureAtlas;
import com.calvarex.atlas.TextureOptions;
import com.calvarex.atlas.VertexBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;

// OpenGL ES 2.0 renderer drawing into a GLSurfaceView; also provides assets, sounds and databases.
final class GlContext extends Renderer {
	/**
	 * Perspective projection filled in by updateViewport and read by setLookAt; it stays all zeros
	 * until updateViewport first recomputes it.
	 */
	private final float[] projectionMatrix = new float[16];
	/**
	 * Set by setLookAt and, unlike the projection, visible to the rest of the package.
	 */
	final float[] viewMatrix = new float[16];
	/**
	 * This holds projection * view * model, while modelMatrix holds only the
	 * model part. translate and scale must update both so they stay in step.
	 */
	final float[] mvpMatrix = new float[16];
	/**
	 * Unit light direction from setLightDirection; w is 0, the homogeneous form of a direction
	 * rather than a point.
	 */
	final float[] lightDirection = {0, 0, 0, 0};	
	/**
	 * Eye position from setLookAt, with w set to 1 to mark a point.
	 */
	final float[] eyePosition = {0, 0, 0, 1};
	/**
	 * Model transform alone; setLookAt and begin2D both reset it to identity.
	 */
	final float[] modelMatrix = new float[16];	
	/**
	 * Current RGBA from setColor; setConstantAlphaBlend reads it, so setColor must come first for
	 * the constant blend colour to match.
	 */
	final float[] blendColor = {1, 1, 1, 1};
	/**
	 * Stored by setPointSize; no GL call in this class reads it.
	 */
	float pointSize = 1;
	/**
	 * Near and far distances used for the last projection. The starting pair forces the first
	 * updateViewport to recompute unless the camera reports exactly 0 and Float.MAX_VALUE and the
	 * base class reports no size change.
	 */
	private float cachedNear = 0;
	private float cachedFar = Float.MAX_VALUE;
	final Activity activity;
	/**
	 * Raw list of MatrixSnapshot. pushMatrix appends, popMatrix removes the last entry, and
	 * runPendingTasks empties it each frame so unbalanced pushes do not build up.
	 */
	private final ArrayList matrixStack = new ArrayList();	
	private final GLSurfaceView glView;
	final Context context;	
	private final ShaderProgram specularProgram;
	private final ShaderProgram colorPointProgram;
	private final ShaderProgram varColorProgram;
	private final ShaderProgram textureProgram;
	private final ShaderProgram spriteProgram;
	private final ShaderProgram colorTextureProgram;
	private final SharedPreferences preferences;
	final SoundPool soundPool;
	/**
	 * Access-ordered map from sound asset name to SoundPool id, or to Integer.MAX_VALUE for a load
	 * that failed; SoundLruMap unloads and drops the least recently used entry.
	 */
	LinkedHashMap soundCache = new SoundLruMap(this, 8, 0.75f, true);

	/**
	 * Must run with a current GL context, because it creates shader programs and sets GL state
	 * directly. The base class receives 10 millimetres converted to pixels for this display.
	 */
	GlContext(Activity activity, AbstractRenderer game, GLSurfaceView glView, Context context) throws IOException {
		super(game, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, activity.getResources().getDisplayMetrics()));
		preferences = activity.getPreferences(Context.MODE_PRIVATE);
		this.activity = activity;
		this.glView = glView;
		this.context = context;

		// Create the shaders.
		specularProgram = new SpecularProgram(this);
		colorPointProgram = new ColorPointProgram(this);
		varColorProgram = new VarColorProgram(this);
		textureProgram = new TextureProgram(this);
		spriteProgram = new SpriteProgram(this);
		colorTextureProgram = new ColorTextureProgram(this);
		
		// Log the OpenGL version.
		logInfo("OpenGL=" + GLES20.glGetString(GLES20.GL_VERSION));		
		logInfo("Vendor=" + GLES20.glGetString(GLES20.GL_VENDOR));		

		// At most 4 streams play at once, on the music stream; the last argument is SoundPool's
		// sample-rate quality.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Every sound plays as soon as its load completes; see SoundLoadListener.
		soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
		// Default alpha blending, no dithering.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDisable(GLES20.GL_DITHER);
		
		// Setup the initial drawing parameters.
		GLES20.glClearDepthf(1.0f);
		// Fragments pass only when nearer than the stored depth, and back faces are culled;
		// setLookAt, begin2D and setCulling later toggle these.
		GLES20.glDepthFunc(GLES20.GL_LESS);
		GLES20.glCullFace(GLES20.GL_BACK);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		// Mid-grey stays in effect only until runPendingTasks sets the base class clearColor for
		// each frame.
		GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1);
	}

	/**
	 * Maps the attributes a mesh carries to a program. Normals, texture and colour together give
	 * the specular program, texture alone gives the texture program, and none gives the
	 * colour-point program. Any other combination throws IllegalArgumentException, for example
	 * lighting without a texture.
	 */
	private ShaderProgram selectShader(final boolean normals, final boolean texture, final boolean color) {
		if (texture && normals && color)
			return specularProgram;
		else if (texture && !normals && !color)
			return textureProgram;
		else if (!texture && !normals && !color)
			return colorPointProgram;
		else if (texture && !normals && !color)
			return colorTextureProgram;
		else
			throw new IllegalArgumentException("Shader not found");
	}

	/**
	 * Opens resourceName with the suffix .x from the assets and decodes it through
	 * KeyedInputStream, keyed by the bare name. Buffering in 1 KB blocks means most reads go
	 * through the stream's block-read path.
	 */
	public static InputStream openAsset(final Context context, final String resourceName) throws IOException {
		final InputStream assetStream = context.getAssets().open(resourceName + ".x");
		return new BufferedInputStream(new KeyedInputStream(assetStream, resourceName), 1024);
	}	

	/**
	 * Converts a numerical error code into a readable string.
	 * 
	 * @param error
	 *            the code to convert.
	 * @return the name of the corresponding field.
	 */
	private static String glErrorName(final int error) {
		switch (error) {
		case EGL10.EGL_SUCCESS:
			return "EGL_SUCCESS";
		case EGL10.EGL_NOT_INITIALIZED:
			return "EGL_NOT_INITIALIZED";
		case EGL10.EGL_BAD_ACCESS:
			return "EGL_BAD_ACCESS";
		case EGL10.EGL_BAD_ALLOC:
			return "EGL_BAD_ALLOC";
		case EGL10.EGL_BAD_ATTRIBUTE:
			return "EGL_BAD_ATTRIBUTE";
		case EGL10.EGL_BAD_CONFIG:
			return "EGL_BAD_CONFIG";
		case EGL10.EGL_BAD_CONTEXT:
			return "EGL_BAD_CONTEXT";
		case EGL10.EGL_BAD_CURRENT_SURFACE:
			return "EGL_BAD_CURRENT_SURFACE";
		case EGL10.EGL_BAD_DISPLAY:
			return "EGL_BAD_DISPLAY";
		case EGL10.EGL_BAD_MATCH:
			return "EGL_BAD_MATCH";
		case EGL10.EGL_BAD_NATIVE_PIXMAP:
			return "EGL_BAD_NATIVE_PIXMAP";
		case EGL10.EGL_BAD_NATIVE_WINDOW:
			return "EGL_BAD_NATIVE_WINDOW";
		case EGL10.EGL_BAD_PARAMETER:
			return "EGL_BAD_PARAMETER";
		case EGL10.EGL_BAD_SURFACE:
			return "EGL_BAD_SURFACE";
		case EGL11.EGL_CONTEXT_LOST:
			return "EGL_CONTEXT_LOST";
		default:
			// Unlisted codes print as hex; for example, 1280 gives 0x500.
			return "0x" + Integer.toHexString(error);
		}
	}

	@Override
	public Resource loadResource(final Object resource) throws IOException {
		// A String names an asset that is loaded through the context, an InputStream is read
		// directly, and anything else goes to camera.loadResource.
		if (resource instanceof String) 
			return new BitmapTexture(context, (String) resource);
		else if (resource instanceof InputStream) 
			return new BitmapTexture((InputStream) resource);
		else 
			return camera.loadResource(resource);
	}

	@Override
	public VertexBuffer createVertexBuffer(final PrimitiveType type, final int size, final boolean dynamic, final boolean boundingBox) {
		// Every vertex buffer uses the colour-point program; PositionBuffer binds only the
		// position attribute.
		return new PositionBuffer(type, colorPointProgram, size, dynamic, boundingBox);
	}

	@Override
	public Texture loadTexture(final String resource, final boolean linear, final boolean repeat, final TextureOptions options) throws IOException {
		return new ImageTexture(context, resource, linear, repeat, options);
	}

	@Override
	public TextureAtlas createTextureAtlas(final int size) {
		return new EmptyTexture(this, size);
	}

	@Override
	public IndexedMesh createIndexedMesh(final LightingMode lighting, final boolean texture, final boolean color) {
		// Any lighting mode other than OFF requires normals, which narrows selectShader to the
		// specular program.
		final boolean normals = lighting != LightingMode.OFF; 
		return new VboMesh(selectShader(normals, texture , color), lighting, texture, color);
	}

	@Override
	public InputStream openAsset(final String resource) throws IOException {
		InputStream inputStream = null;
		// Only a missing asset gives null; other IOExceptions propagate to the caller.
		try {
			inputStream = openAsset(activity, resource);
		}		
		catch (final FileNotFoundException ex) {
			// a missing asset yields null
		}
		return inputStream;
	}

	@Override
	public void pushMatrix() {
		// The snapshot copies both matrices, so later translate or scale calls leave it unchanged.
		matrixStack.add(new MatrixSnapshot(mvpMatrix, modelMatrix));		
	}

	@Override
	public void setLineWidth(final float width) {
		GLES20.glLineWidth(width);
	}

	@Override
	public void translate(final float x, final float y, final float z) {
		// Both matrices are post-multiplied, so the offset is applied in the current model space.
		Matrix.translateM(mvpMatrix, 0, x, y, z);
		Matrix.translateM(modelMatrix, 0, x, y, z);		
	}

	@Override
	public void setColor(final float r, final float g, final float b, final float a) {
		blendColor[0] = r;
		blendColor[1] = g;
		blendColor[2] = b;
		blendColor[3] = a;
		// Blending is on only for translucent colour; an alpha of 1 or more turns it off, which
		// also ends any blending that setConstantAlphaBlend enabled.
		if (a < 1)
			GLES20.glEnable(GLES20.GL_BLEND);
		else
			GLES20.glDisable(GLES20.GL_BLEND);
	}

	@Override
	protected void setLookAt(final float eyeX, final float eyeY, final float eyeZ,
			final float centerX, final float centerY, final float centerZ,
			final float upX, final float upY, final float upZ) {
		eyePosition[0] = eyeX;
		eyePosition[1] = eyeY;
		eyePosition[2] = eyeZ;

		// viewMatrix is multiplied onto projectionMatrix, so updateViewport must have built the
		// projection first. The model matrix restarts at identity, and depth state that
		// begin2D switched off is restored.
		Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		Matrix.setIdentityM(modelMatrix, 0);

		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(true);
	}

	@Override
	public void runOnUiThread(final Runnable runnable) {
		activity.runOnUiThread(runnable);
	}


	@Override
	public void checkGlError(final String operation, final boolean fatal) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			// In fatal mode, every queued error except the last goes to handleError, and the last
			// is thrown once glGetError reports nothing more. The loop exits only through that
			// throw, so the logging loop below runs only when fatal is false.
			if (fatal) 
				do {
					final IllegalStateException ex = new IllegalStateException("error " + operation + " : " + glErrorName(error));
					error = GLES20.glGetError();
					if (error == GLES20.GL_NO_ERROR) 
						throw ex;		
					handleError(ex);
				} while (true);
			// Non-fatal mode logs each queued error until the GL error queue is empty.
			do {
				logInfo("error " + operation + " : " + glErrorName(error));
				error = GLES20.glGetError();
			} while (error != GLES20.GL_NO_ERROR);
		}		
	}

	@Override
	public void handleError(final Throwable ex) {
		// Only logs with the stack trace; checkGlError relies on this returning so it can keep
		// draining errors.
		Log.e("petzi",ex.toString(), ex);
	}

	@Override
	public void setContinuousRendering(final boolean continuous) {
		// requestRender makes sure at least one frame is drawn even when switching to on-demand
		// mode.
		glView.setRenderMode(continuous ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		requestRedraw();		
	}

	@Override
	public void setCulling(final boolean option, final boolean cull) {
		// Only cull decides; which faces are culled stays as the constructor set it.
		if (cull)
			GLES20.glEnable(GLES20.GL_CULL_FACE);
		else
			GLES20.glDisable(GLES20.GL_CULL_FACE);		
	}

	@Override
	public boolean updateViewport(final int width, final int height) {
		final float near = camera.getNearDistance();
		final float far = camera.getFarDistance();
		boolean ok = true;
		// Keeps the old projection and returns false only when the base class reports no size
		// change and the camera's near and far equal those used last time.
		if (! super.updateViewport(width, height) && cachedNear == near && cachedFar == far)
			ok = false;
		else {
			cachedNear = near;
			cachedFar = far;
			// Half the field of view, converted from degrees to radians (pi / 360).
			final double angle = getFieldOfView() * 0.008726646259971648;
			// cot(FoV/2) scales the perspective projection.
			final float cot = 1.0f / (float) Math.tan(angle);
			// invDiff is negative whenever near < far.
			final float invDiff = 1.0f / (near - far);
			// Column-major layout as android.opengl.Matrix expects. Entries [0] and [5] scale x
			// and y, [10] and [14] map depth, and [11] = -1 copies -z into w for the perspective
			// divide. For example, FoV 90 gives angle pi/4 and cot 1; with near 1 and far 100,
			// invDiff = -1/99, [10] = 101 * -1/99 ≈ -1.020 and [14] = 200 * -1/99 ≈ -2.020.
			projectionMatrix[0] = cot / -getAspectRatio();
			projectionMatrix[1] = 0;
			projectionMatrix[2] = 0;
			projectionMatrix[3] = 0;
			projectionMatrix[4] = 0;
			projectionMatrix[5] = cot;
			projectionMatrix[6] = 0;
			projectionMatrix[7] = 0;
			projectionMatrix[8] = 0;
			projectionMatrix[9] = 0;
			projectionMatrix[10] = (far + near) * invDiff;
			projectionMatrix[11] = -1;
			projectionMatrix[12] = 0;
			projectionMatrix[13] = 0;
			projectionMatrix[14] = near * 2 * far * invDiff;
			projectionMatrix[15] = 0;
		}
		return ok;
	}

	@Override
	public BitmapFont loadFont(final String asset) throws IOException {
		// Fonts draw with the colour-texture program through VertexBatch.
		return new VertexBatch(this, colorTextureProgram, asset);
	}

	@Override
	public com.calvarex.atlas.SpriteBatch createSpriteBatch(final int size) {
		// Builds this package's QuadBatch on the sprite program.
		return new QuadBatch(this, spriteProgram, size);
	}

	@Override
	public void popMatrix() {
		// Removes the newest snapshot and copies it back into the live matrices; popping with
		// nothing pushed since the last frame reset throws IndexOutOfBoundsException.
		final MatrixSnapshot snapshot = (MatrixSnapshot) matrixStack.remove(matrixStack.size() - 1);		
		System.arraycopy(snapshot.savedMvp, 0, mvpMatrix, 0, 16);
		System.arraycopy(snapshot.savedModel, 0, modelMatrix, 0, 16);
	}

	@Override
	public void setPointSize(final float pointSize) {
		this.pointSize = pointSize;

	}

	@Override
	public void scale(final float x, final float y, final float z) {
		Matrix.scaleM(mvpMatrix, 0, x, y, z);
		Matrix.scaleM(modelMatrix, 0, x, y, z);		
	}

	@Override
	public void setConstantAlphaBlend(final boolean blend) {
		if (blend) {
			// Constant-alpha blending takes alpha from glBlendColor, the colour last passed to
			// setColor, instead of from each fragment.
			GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
			GLES20.glBlendColor(blendColor[0], blendColor[1], blendColor[2], blendColor[3]);
			GLES20.glEnable(GLES20.GL_BLEND);
		}
		else {			
			// Restores the constructor's default blend function, but leaves blending off even if
			// setColor's alpha was below 1.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glDisable(GLES20.GL_BLEND);
		}		
	}

	@Override
	public com.calvarex.atlas.QuadBatch createQuadBatch(final int size) {
		// Builds this package's SpriteBatch on the texture program.
		return new SpriteBatch(this, textureProgram, size);
	}

	@Override
	protected void begin2D() {
		// Pixel coordinates with the origin at the top left: x runs from 0 to width, y runs
		// downward from 0 to height, and z is kept within -1..1.
		Matrix.orthoM(mvpMatrix, 0, 0, getWidth(), getHeight(), 0, -1, 1);
		Matrix.setIdentityM(modelMatrix, 0);
		// 2D draws land in call order, with no depth test and no depth writes; setLookAt turns
		// both back on.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(false);
	}

	@Override
	public final void setLightDirection(final float x, final float y, final float z) {		
		// Scales by MathUtils.invSqrt of the squared length; if that returns the inverse square
		// root, (3, 0, 4) becomes (0.6, 0, 0.8).
		final float invScale = MathUtils.invSqrt(x * x + y * y + z * z);
		lightDirection[0] = x * invScale;
		lightDirection[1] = y * invScale;
		lightDirection[2] = z * invScale;
	}

	@Override
	protected void runPendingTasks() {
		// Base tasks run first; then the matrix stack resets and the colour and depth buffers are
		// cleared to the base class clearColor for the new frame.
		super.runPendingTasks();
		matrixStack.clear();
		GLES20.glClearColor(clearColor.redFloat, clearColor.greenFloat, clearColor.blueFloat, clearColor.alphaFloat);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}
	

	@Override
	public void logError(String message) {
		// Each message goes to both logcat and standard error.
		Log.e("petzi", message);
		System.err.println(message);
		
	}

	@Override
	public void logInfo(String message) {
		Log.i("petzi", message);
		System.out.println(message);
		
	}

	@Override
	public Database openDatabase(String name) throws SQLException {
		// The path is <files dir>/databases/<name>.sqlite, and missing parent folders are created
		// first.
		final File databaseFile = new File(context.getFilesDir().getAbsolutePath() + "/databases/" + name + ".sqlite");
		databaseFile.getParentFile().mkdirs();
		return new SqliteDatabase(databaseFile);
	}
	
	public void requestRedraw() {
		// In continuous mode frames come anyway; in when-dirty mode this schedules one.
		glView.requestRender();
	}
	

	@Override
	public void playSound(final String key) {
		// Loading and playing run on the UI thread through SoundLoader, which is where this path
		// reads and writes soundCache.
		runOnUiThread(new SoundLoader(this, key));		
	}

}
