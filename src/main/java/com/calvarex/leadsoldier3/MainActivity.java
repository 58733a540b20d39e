/*
 * Runs the main screen and routes input according to whether a game is running. Before a game
 * starts, battlefield is null: the start button, a click on the web page or the A key opens a
 * dialog listing save databases with the newest first, and B exits. Once createGame sets
 * battlefield, key presses set bits in its pressedKeys and key releases clear them. Joystick axes
 * are copied into its input fields. Menu, X and B open pause, unit and quit dialogs, whose
 * listeners act back on this activity. onDestroy clears battlefield, so key routing falls back to
 * the start-screen keys.
 */
package com.calvarex.leadsoldier3;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calvarex.atlas.AbstractRenderer;
import com.calvarex.cache.BaseActivity;
import com.calvarex.cache.SqliteDatabase;
import com.calvarex.db.Cursor;
import com.calvarex.engine.math.MathUtils;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import tv.zalvetra.console.api.OuyaController;
import tv.zalvetra.console.api.OuyaFacade;

/**
 * Activity that hosts the start page, the save-game picker and, once a game runs, routes
 * controller keys and axes into battlefield.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Null on the start screen, set by createGame and cleared in onDestroy. Every input handler
	 * checks it to choose between in-game keys and start-screen keys.
	 */
	Battlefield battlefield;

	static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.SHORT);

	/**
	 * Counts Menu presses; its low two bits pick one of four pause pictures in turn.
	 */
	private int menuPresses;

	private void showUnitMenu(final DivingOfficer officer) {
		final int[] choices = new int[] { R.string.scuba_on, R.string.scuba_off,
				R.string.bomb };
		String[] labels = new String[choices.length];
		for (int i = choices.length - 1; i >= 0; i--)
			labels[i] = getString(choices[i]);
		// Preselects an option from the subtype and the height. A scuba diver at z >= 0 gets index
		// 1 and one below gets 2. Any other subtype gets 0 at z <= 0 and 2 above.
		int checked = officer.subtype == UnitSubtype.SCUBA ? officer.z >= 0.0f ? 1 : 2
				: officer.z <= 0.0f ? 0 : 2;
		// The choices array goes to the listener so that the picked index maps back to a string
		// id.
		new AlertDialog.Builder(this).setTitle(R.string.action)
				.setSingleChoiceItems(labels, checked, new UnitActionListener(this, officer,choices))
				.setNegativeButton(R.string.cancel, null).show();
	}

	void loadGame(File file) {
		// Expects a name ending in .sqlite, so save3.sqlite starts the game save3.
		String fn = file.getName();
		// strip the ".sqlite" extension
		super.startGame(fn.substring(0, fn.length() - 7));
	}

	final void showSaveGames() {
		// mkdirs creates the directory on a first run, so listFiles has a directory to list.
		File saveDir = new File(getFilesDir().getAbsolutePath() + "/databases");
		saveDir.mkdirs();
		File[] files = saveDir.listFiles();
		// Newest first, so the dialog's preselected index 0 is the most recent save.
		Arrays.sort(files, new FileDateComparator(this));
		ArrayList<SaveSlot> saves = new ArrayList<SaveSlot>(files.length);
		// Both bitmaps are decoded lazily, at most once per call, and shared by every slot that
		// needs them.
		Bitmap thumb = null, deadBadge = null;
		for (File file : files) {
			if (file.isFile()) {
				String fn = file.getPath();
				if (fn.endsWith(".sqlite")) {
					// Both stay 0 when the save has no player row.
					int health = 0, ammo = 0;
					try {
						SqliteDatabase db = new SqliteDatabase(file);
						boolean dead;
						Bitmap preview;
						int score;
						try {
							// A player id of zero or less marks the save as dead.
							dead = db.queryInt(-1,
									"SELECT IDU FROM UNITS WHERE TYPE=?",
									UnitType.MYSELF) <= 0;
							Cursor stats = db.query(
									"SELECT HEALTH,AMMO FROM UNITS WHERE TYPE=?",
									UnitType.MYSELF);
							try {
								// With no player row the save counts as dead, and health and ammo
								// stay 0.
								if (stats.next()) {
									// Health is scaled by 100 and clamped to 0..100, so a stored
									// 1.5 shows as 100.
									health = MathUtils.clampInt(
											MathUtils.roundToInt(100.0f
													* stats.getFloat(1)), 0, 100);
									ammo = MathUtils.clampInt(stats.getInt(2), 0,
											100);
								} else
									dead = true;
							} finally {
								stats.close();
							}
							Cursor screenshot = db.query("SELECT IMAGE FROM SCREENSHOT");
							try {
								if (screenshot.next()) {
									final byte[] b = screenshot.getBytes(1);
									preview = BitmapFactory.decodeByteArray(b, 0,
											b.length);
								} else {
									// the default thumbnail is shared by all saves without a screenshot
									if (thumb == null)
										thumb = BitmapFactory.decodeResource(
												getResources(), R.drawable.thumb);
									preview = thumb;
								}
							} finally {
								screenshot.close();
							}
							score = db
									.queryInt(0,
											"SELECT VALUE FROM METAS WHERE NAME='SCORE'");
						} finally {
							// Closed in finally, so a failed query still releases the file before
							// the catch below may delete it.
							db.close();
						}
						Bitmap icon;
						if (dead) {
							// Draws on a fresh mutable bitmap because preview may be the shared
							// default thumbnail, which must stay unmarked for live saves.
							icon = Bitmap.createBitmap(preview.getWidth(), preview
									.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(icon);
							canvas.drawBitmap(preview, 0, 0, null);
							if (deadBadge == null)
								deadBadge = BitmapFactory.decodeResource(
										getResources(), R.drawable.dead);
							// The badge sits in the top-right corner: a 240-wide preview with a
							// 48-wide badge puts it at x 192.
							canvas.drawBitmap(deadBadge, preview.getWidth()
									- deadBadge.getWidth(), 0, null);
						} else
							icon = preview;
						saves.add(new SaveSlot(this, file, icon, dead,
								score, health, ammo));
					} catch (SQLException e) {
						// A save that fails to read is deleted, so it no longer appears in the
						// list.
						e.printStackTrace();
						SQLiteDatabase.deleteDatabase(file);
					}
				}
			}
		}
		// The same list is passed both as the adapter's items and as the list that getView reads
		// from.
		SavedGameAdapter adapter = new SavedGameAdapter(this,
				this.getApplicationContext(), R.layout.imagelist, saves, saves);
		// Picking a save is handled by SavedGameClickListener; New game and Cancel have their own
		// listeners.
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_saved_game)
				.setSingleChoiceItems(adapter, 0,
						new SavedGameClickListener(this, saves, saveDir, adapter))
				.setPositiveButton(R.string.new_game,
						new NewSaveListener(this, saveDir))
				.setNegativeButton(R.string.cancel, new CancelDialogListener(this)).show();
	}

	@Override
	protected AbstractRenderer createGame(String map) {
		try {
			// Keeps the renderer in battlefield so input handlers can reach it; any construction
			// failure is rethrown unchecked.
			return (battlefield = new Battlefield(this, map));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The console facade is set up before the base onCreate runs and is shut down in
		// onDestroy.
		OuyaFacade.getInstance().init(this,
				"YOUR_DEVELOPER_ID");
		super.onCreate(savedInstanceState);
		OuyaController.init(this);
		setContentView(R.layout.main);
		DisplayMetrics capabilities = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(capabilities);
		final int sw = capabilities.widthPixels;
		final int sh = capabilities.heightPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(android.R.id.content)
				.getLayoutParams();
		// Margins are 5% of the screen on each side, so a 1920x1080 display gives 96 px left and
		// right and 54 px top and bottom.
		lp.setMargins(sw / 20, sh / 20, sw / 20, sh / 20);
		WebView wv = (WebView) findViewById(R.id.browser);
		wv.loadUrl("file:///android_asset/html/start.html");
		// The page takes no focus, so controller focus stays on the start button; a click on the
		// page also opens the picker.
		wv.setFocusableInTouchMode(false);
		wv.setFocusable(false);
		wv.setOnClickListener(new WebClickListener(this));
		Button b = (Button) findViewById(R.id.buttonStart);
		b.setOnClickListener(new StartClickListener(this));
		b.setFocusableInTouchMode(true);
		b.setFocusable(true);
		// Focusing the start button lets a controller press it straight away.
		b.requestFocus();
	}
	
	@Override
	protected void onDestroy() {
		OuyaFacade.getInstance().shutdown();
		super.onDestroy();
		// Clearing battlefield after super.onDestroy switches key handling back to the
		// start-screen keys.
		battlefield=null;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		boolean handled = false;
		// While a game runs every motion event is consumed, but only joystick-class events update
		// the axes, whose raw values are copied for the battlefield to read.
		if (battlefield != null) {
			if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
				battlefield.strafeInput = event.getAxisValue(MotionEvent.AXIS_X);
				battlefield.forwardInput = event.getAxisValue(MotionEvent.AXIS_Y);
				battlefield.turnInput = event.getAxisValue(MotionEvent.AXIS_Z);
				battlefield.zoomInput = event.getAxisValue(MotionEvent.AXIS_RZ);
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Starts from the controller library's result. In-game key downs set bits in pressedKeys
		// that onKeyUp clears, so held buttons stay set until they are released.
		boolean handled = OuyaController.onKeyDown(keyCode, event);
		if (this.battlefield != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_Y:
				// Y toggles the CONFIG bit on each press; onKeyUp never clears it.
				this.battlefield.pressedKeys.flip(InputButton.CONFIG.ordinal());
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				this.battlefield.pressedKeys.set(InputButton.DPAD_UP.ordinal());
				handled = true;
				break;
			case KeyEvent.KEYCODE_BUTTON_L1:
			case KeyEvent.KEYCODE_BUTTON_R1:
				this.battlefield.pressedKeys.set(InputButton.SHOOT.ordinal());
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				this.battlefield.pressedKeys.set(InputButton.DPAD_DOWN.ordinal());
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				this.battlefield.pressedKeys.set(InputButton.DPAD_LEFT.ordinal());
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				this.battlefield.pressedKeys.set(InputButton.DPAD_RIGHT.ordinal());
				handled = true;
				break;
			case KeyEvent.KEYCODE_MENU:
				// PAUSE stays set and sound stays off until PauseDismissListener runs when the
				// dialog closes.
				this.battlefield.pressedKeys.set(InputButton.PAUSE.ordinal());
				this.battlefield.sound.setEnabled(false);
				int resid;
				// Presses 0 to 3 show photo1 to photo4, and press 4 starts over at photo1.
				switch ((menuPresses++) & 3) {
				case 0:
					resid = R.drawable.photo1;
					break;
				case 1:
					resid = R.drawable.photo2;
					break;
				case 2:
					resid = R.drawable.photo3;
					break;
				default:
					resid = R.drawable.photo4;
					break;
				}
				new AlertDialog.Builder(this).setTitle(R.string.game_paused)
						.setIcon(resid)
						.setPositiveButton(R.string.game_continue,
								new CloseDialogListener(this))
						.show()
						.setOnDismissListener(
								new PauseDismissListener(this));
				break;
			case KeyEvent.KEYCODE_BUTTON_X:
				DivingOfficer myself = this.battlefield.player;
				// The unit menu opens only for an existing player that is on the ground.
				if (myself != null && !myself.isAirborne())
					this.showUnitMenu(myself);
				handled = true;
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				// Quitting asks first; ConfirmListener acts on yes.
				new AlertDialog.Builder(this).setTitle(R.string.quit_game)
						.setMessage(R.string.quit_confirm)
						.setPositiveButton(R.string.yes,
								new ConfirmListener(this))
						.setNegativeButton(R.string.no, null)
						.show();
				handled = true;
				break;
			default:
				break;
			}
		} else
			switch (keyCode) {
			// On the start screen, A opens the save picker and B closes the activity.
			case KeyEvent.KEYCODE_BUTTON_A:
				showSaveGames();
				handled = true;
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				finish();
				handled = true;
				break;
			default:
				break;
			}
		// Keys not handled here fall through to the base activity.
		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
		// Only held buttons are released here; CONFIG is a toggle, and PAUSE is released by the
		// pause dialog's dismiss listener.
		boolean handled = OuyaController.onKeyUp(keyCode, event);
		if (this.battlefield != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				this.battlefield.pressedKeys.clear(InputButton.DPAD_UP
						.ordinal());
				handled = true;
				break;
			case KeyEvent.KEYCODE_BUTTON_L1:
			case KeyEvent.KEYCODE_BUTTON_R1:
				this.battlefield.pressedKeys.clear(InputButton.SHOOT
						.ordinal());
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				this.battlefield.pressedKeys.clear(InputButton.DPAD_DOWN
						.ordinal());
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				this.battlefield.pressedKeys
						.clear(InputButton.DPAD_LEFT.ordinal());
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				this.battlefield.pressedKeys.clear(InputButton.DPAD_RIGHT
						.ordinal());
				handled = true;
				break;
			}
		}
		return handled || super.onKeyUp(keyCode, event);
	}
}
