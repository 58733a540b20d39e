/*
 * A Robolectric host for the app, used by the tests and by play(), which replays a script. start()
 * resets logging and leftover terrain loaders and builds MainActivity. frames() then stands in for
 * the render loop: it creates the surface once the renderer exists and draws each frame on one
 * worker thread, idling the main looper between frames. key, axis and click turn script words into
 * input events, sent to the top shown dialog if there is one and otherwise to the activity. screen
 * and shot report what the user would see. Every method except rows and find expects start() to
 * have run first, because they all read activity.
 */
package com.calvarex.leadsoldier3;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvarex.atlas.TextItem;
import com.calvarex.cache.BaseActivity;
import com.calvarex.cache.SurfaceRenderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its host and plays a steps file (-Dsteps=FILE), one step a
 * line; the tests drive the app through the same host. Robolectric runs no GL thread, so this
 * one does the GL thread's part: it creates the surface once and draws the frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class Play {

	/**
	 * The lifecycle driver built by start(); stop() uses it to pause, stop and destroy.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;
	/**
	 * Null until the first frame that finds a renderer. After that it is the renderer whose
	 * surface was already created and sized, so that happens once per Play.
	 */
	private SurfaceRenderer surface;
	/**
	 * One thread, so onSurfaceCreated, onSurfaceChanged and every onDrawFrame run on the same
	 * thread and in order, as they would on a GL thread.
	 */
	private final ExecutorService glThread = Executors.newSingleThreadExecutor();
	/**
	 * The last values of X, Y, Z and RZ. Every axis event sends all four, so moving one axis
	 * leaves the others where they were.
	 */
	private final float[] axes = new float[4];
	/**
	 * The number of toasts already reported by screen(), so each toast is printed once.
	 */
	private int toasts;
	/** The terrain loaders of the games played so far; a new play stops them first, so that none logs into it. */
	private static final Set<ExecutorService> loaders = new HashSet<>();

	/** Builds and starts MainActivity on a device that reports OpenGL ES 2.0. */
	MainActivity start() throws InterruptedException {
		// loaders is static, so it reaches the games of earlier Play instances in the same JVM.
		// Each loader is interrupted and given up to ten seconds to finish before the new activity
		// starts.
		for (ExecutorService e : loaders) {
			e.shutdownNow();
			e.awaitTermination(10, TimeUnit.SECONDS);
		}
		loaders.clear();
		ShadowLog.clear();
		// App log lines go to standard output next to the script's own output.
		ShadowLog.stream = System.out;
		final Context app = org.robolectric.RuntimeEnvironment.getApplication();
		final ConfigurationInfo gl = new ConfigurationInfo();
		// Set before buildActivity, so that the device already reports GLES 2.0 when the activity
		// reads the configuration during setup.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return activity = controller.get();
	}

	/** Runs n frames at about 30 a second, as the GL thread would, idling the main looper between them. */
	void frames(int n) throws Exception {
		// The loop stops early as soon as the activity is finishing.
		for (int i = 0; i < n && !activity.isFinishing(); i++) {
			final long t = SystemClock.uptimeMillis();
			// The executor of the current game is recorded on every frame, so the next start() can
			// stop it; being a set, repeated adds keep one entry.
			if (activity.battlefield != null)
				loaders.add(activity.battlefield.executor);
			if (surface == null) {
				final SurfaceRenderer r = (SurfaceRenderer) field(BaseActivity.class, "renderer", activity);
				// With no renderer yet, as on the start page, the method returns at once: no frame
				// is drawn, the looper is not idled and finishing is not checked.
				if (r == null)
					return;
				final View content = activity.getWindow().getDecorView();
				glThread.submit(() -> {
					r.onSurfaceCreated(null, null);
					// The decor view may not be laid out yet and report 0, so the size never goes
					// below 960 by 540, the screen set in @Config.
					r.onSurfaceChanged(null, Math.max(content.getWidth(), 960), Math.max(content.getHeight(), 540));
					return null;
				}).get();
				surface = r;
			}
			glThread.submit(() -> surface.onDrawFrame(null)).get();
			// Runs what the frame posted to the main thread before the next frame starts.
			ShadowLooper.idleMainLooper();
			// Sleeps the rest of a 33 ms slot and at least 1 ms. For example, a 10 ms frame sleeps
			// 23 ms and a 50 ms frame sleeps 1 ms.
			Thread.sleep(Math.max(1, 33 - (SystemClock.uptimeMillis() - t)));
		}
		// One more idle for work posted by the last frame, or posted when n was 0.
		ShadowLooper.idleMainLooper();
		if (activity.isFinishing())
			stop();
	}

	/** Reads a field that the app keeps to itself. */
	private static Object field(Class<?> c, String name, Object o) throws Exception {
		final Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Leaves the app as Android does when it finishes or is closed: pause, stop, destroy. */
	void stop() {
		// The guard stops the lifecycle from running twice when frames() has already stopped a
		// finishing activity. The GL executor is shut down either way.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		glThread.shutdown();
	}

	/** Presses a controller key, holds it for the given frames, and releases it. */
	void key(String name, int frames) throws Exception {
		// The name has no KEYCODE_ prefix, as in "DPAD_UP". A hold of 0 frames sends down and up
		// with no frame between them.
		final int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		send(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(frames);
		send(new KeyEvent(KeyEvent.ACTION_UP, code));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A showing dialog takes the key before the activity, as it has focus on a device.
	 */
	private void send(KeyEvent e) {
		final Dialog d = dialog();
		if (d != null)
			d.dispatchKeyEvent(e);
		else
			activity.dispatchKeyEvent(e);
	}

	/** Moves a stick: axis X, Y, Z or RZ to a value; the other axes keep theirs. */
	void axis(String name, float value) {
		// Only the named axis changes in axes. An unknown name changes nothing but still sends the
		// current state of all four.
		final String[] names = { "X", "Y", "Z", "RZ" };
		final MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		final MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		final int[] ids = { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ };
		for (int i = 0; i < 4; i++) {
			if (names[i].equals(name))
				axes[i] = value;
			c.setAxisValue(ids[i], axes[i]);
		}
		final long now = SystemClock.uptimeMillis();
		// One pointer, from SOURCE_JOYSTICK, so the app handles it as a controller stick and not
		// as a touch.
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] { p }, new MotionEvent.PointerCoords[] { c }, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_JOYSTICK, 0));
	}

	/** The top dialog that still shows, if one does. */
	Dialog dialog() {
		// The shadow keeps dialogs in the list after they are dismissed, so the newest one that
		// still shows is searched for from the end.
		final List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** Clicks a button or a row of the top dialog, or else a view of the activity, by its text. */
	boolean click(String text) {
		final Dialog d = dialog();
		if (d instanceof AlertDialog) {
			final AlertDialog a = (AlertDialog) d;
			// -3 to -1 are BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE. A hidden button
			// never matches, even when its text does.
			for (int b = -3; b <= -1; b++)
				if (a.getButton(b) != null && a.getButton(b).getVisibility() == View.VISIBLE
						&& text.contentEquals(a.getButton(b).getText())) {
					a.getButton(b).performClick();
					ShadowLooper.idleMainLooper();
					return true;
				}
			// Rows hold several lines, such as score, dates and size, so they match by prefix:
			// "Score : 50" picks the first row that starts with it.
			final String[] rows = rows(a);
			for (int i = 0; i < rows.length; i++)
				if (rows[i].startsWith(text)) {
					shadowOf(a).clickOnItem(i);
					ShadowLooper.idleMainLooper();
					return true;
				}
		}
		// Reached when no dialog shows, or when no button or row of the dialog matched. Views of
		// the activity need an exact text match, and false means nothing matched.
		final View v = find(activity.getWindow().getDecorView(), text);
		if (v != null) {
			v.performClick();
			ShadowLooper.idleMainLooper();
		}
		return v != null;
	}

	/**
	 * Depth-first in child order; the first TextView whose whole text equals the given text wins.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				final View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/**
	 * The rows are rendered through the list's adapter and read as TextViews. A dialog without a
	 * list or an adapter gives an empty array.
	 */
	static String[] rows(AlertDialog a) {
		final ListAdapter l = a.getListView() == null ? null : a.getListView().getAdapter();
		final String[] rows = new String[l == null ? 0 : l.getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = ((TextView) l.getView(i, null, a.getListView())).getText().toString();
		return rows;
	}

	/**
	 * What the screen shows: the top dialog, a new toast, or the page or game under them, with the
	 * texts that the game's HUD drew in the last frame.
	 */
	String screen() throws Exception {
		final StringBuilder s = new StringBuilder();
		final Dialog d = dialog();
		if (d instanceof AlertDialog) {
			final AlertDialog a = (AlertDialog) d;
			s.append("dialog: ").append(shadowOf(a).getTitle());
			if (shadowOf(a).getMessage() != null && shadowOf(a).getMessage().length() > 0)
				s.append("\n  message: ").append(shadowOf(a).getMessage());
			for (String row : rows(a))
				s.append("\n  row: ").append(row.replace("\n", " | "));
			// Buttons are listed positive first, then negative, then neutral, the reverse of the
			// order click() tries them.
			for (int b = -1; b >= -3; b--)
				if (a.getButton(b) != null && a.getButton(b).getVisibility() == View.VISIBLE)
					s.append("\n  button: ").append(a.getButton(b).getText());
		} else if (activity.isFinishing())
			s.append("the app has finished");
		else if (activity.battlefield != null) {
			final Battlefield g = activity.battlefield;
			s.append("game: frame ").append(g.getFrameCount());
			if (g.player != null)
				s.append(", officer at ").append(g.player).append(", health ").append(Math.round(g.player.health * 100))
						.append("%, ammo ").append(g.player.ammo);
			else if (g.graphics != null)
				s.append(", no officer");
			String hud = "\n  hud: ";
			// The HUD texts are read by reflection from Battlefield's private labels list, as
			// drawn in the last frame, and joined with " | ".
			for (Object label : (List<?>) field(Battlefield.class, "labels", g)) {
				s.append(hud).append(field(TextItem.class, "text", label));
				hud = " | ";
			}
		} else
			s.append("start page: ").append(shadowOf((android.webkit.WebView) activity.findViewById(R.id.browser)).getLastLoadedUrl())
					.append(", button ").append(((TextView) activity.findViewById(R.id.buttonStart)).getText())
					.append(activity.findViewById(R.id.buttonStart).isFocused() ? " (focused)" : "");
		// A toast is printed only when the shown count has grown since the last call, then the
		// count is updated.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			s.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
		}
		return s.toString();
	}

	/** Saves a PNG of the top window: the dialog, or else the activity. */
	void shot(File file) throws Exception {
		final Dialog d = dialog();
		final View v = (d != null ? d.getWindow() : activity.getWindow()).getDecorView();
		// Bitmap.createBitmap rejects a zero size, so an unlaid window becomes a 1 by 1 image.
		final Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void play() throws Exception {
		// The -Dsaves folder is the app's saves folder, kept from run to run.
		final File saves = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "databases");
		final File to = new File(System.getProperty("saves", "target/saves"));
		saves.mkdirs();
		to.mkdirs();
		// Only .sqlite files are copied in, with their attributes kept, so the picker sees the
		// same modified times from run to run.
		for (File f : to.listFiles())
			if (f.getName().endsWith(".sqlite"))
				Files.copy(f.toPath(), new File(saves, f.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		start();
		System.out.println(screen());
		try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("steps")))) {
			for (String line; (line = in.readLine()) != null;) {
				// Each line splits into a command word and the rest. Blank lines and lines
				// starting with # are skipped. The commands are frames N, hold KEY N, axis NAME
				// VALUE, click TEXT and shot FILE; any other word is pressed as a key name.
				final String[] w = line.trim().split("\\s+", 2);
				if (w[0].isEmpty() || w[0].startsWith("#"))
					continue;
				System.out.println("> " + line.trim());
				final String arg = w.length > 1 ? w[1] : "";
				switch (w[0]) {
				case "frames":
					frames(Integer.parseInt(arg));
					break;
				case "hold":
					final String[] h = arg.split("\\s+");
					key(h[0], Integer.parseInt(h[1]));
					break;
				case "axis":
					final String[] x = arg.split("\\s+");
					axis(x[0], Float.parseFloat(x[1]));
					break;
				case "click":
					if (!click(arg))
						System.out.println("nothing shows \"" + arg + "\"");
					break;
				case "shot":
					shot(new File(arg));
					break;
				default:
					// While a game runs, a press lasts a few frames, so that the keys read each frame count.
					key(w[0], activity.battlefield != null && dialog() == null ? 3 : 0);
				}
				System.out.println(screen());
			}
		}
		// The activity is torn down first, so its saves are written before they are copied back.
		stop();
		// Any file holding ".sqlite" in its name that the app no longer keeps is deleted from the
		// kept folder, so deletions made in the game carry over to the next run.
		for (File f : to.listFiles())
			if (f.getName().contains(".sqlite") && !new File(saves, f.getName()).exists() && f.delete())
				System.out.println("save: " + f + " deleted, as the app holds it no more");
		// Every file the app holds is copied back, overwriting older copies.
		for (File f : saves.listFiles()) {
			Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.COPY_ATTRIBUTES);
			System.out.println("save: " + f + " copied to " + new File(to, f.getName()));
		}
	}
}
