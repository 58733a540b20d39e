/*
 * Game renderer that owns the save database, the player, the camera and every batch drawn each
 * frame. attachGraphics must run first: it creates the batches and tile map, opens the database,
 * upgrades its schema one version per transaction, then loads the player or a stored camera
 * position. After that, update turns input into player movement and camera motion, drawScene and
 * drawOverlay render the world and HUD, and afterOverlay captures a requested screenshot. unitMap
 * is locked by the unit methods that read or change it, and effects is locked when it is changed
 * or drawn.
 */
package com.calvarex.leadsoldier3;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.calvarex.callback.Callback;
import com.calvarex.db.Cursor;
import com.calvarex.db.Database;
import com.calvarex.atlas.AbstractRenderer;
import com.calvarex.atlas.AtlasEntry;
import com.calvarex.atlas.BitmapFont;
import com.calvarex.atlas.Color;
import com.calvarex.atlas.SpriteBatch;
import com.calvarex.atlas.PrimitiveType;
import com.calvarex.atlas.QuadBatch;
import com.calvarex.atlas.Renderer;
import com.calvarex.atlas.TextItem;
import com.calvarex.atlas.TextureAtlas;
import com.calvarex.atlas.VertexBuffer;
import com.calvarex.shape.CircleFan;
import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;
import com.calvarex.collect.Buffers;
import com.calvarex.collect.LongObjectMap;
import com.calvarex.collect.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;

public class Battlefield extends AbstractRenderer {

	private final String dbName;
	Database db;
	/**
	 * Maps packed position keys to units, so at most one unit holds each cell; removeUnit, isFree
	 * and moveUnit lock on this map.
	 */
	LongObjectMap unitMap;
	SpriteBatch entities;
	DivingOfficer player;
	final SoundPlayer sound;
	TextureAtlas textures;
	VertexBuffer lineBatch;
	VertexBuffer pointBatch;
	private QuadBatch hud;
	ZoneMap tileMap;
	/**
	 * JPEG bytes set by afterOverlay and written and cleared by SaveGameTask.
	 */
	byte[] screenshot;
	float bobOffset;
	private BitmapFont font;
	private volatile int score;
	private volatile boolean screenshotPending;
	private boolean paused;
	private boolean noPlayer;
	/**
	 * These four inputs are volatile and are read once per update into locals, so one frame sees
	 * one consistent set.
	 */
	volatile float turnInput;
	volatile float zoomInput;
	volatile float strafeInput;
	volatile float forwardInput;
	private String scoreLabel;
	private CircleFan hitMarker;
	private final ArrayList labels = new ArrayList();
	private final ArrayList effects = new ArrayList();
	/**
	 * Starts at 256 so the first setZoom from attachGraphics, clamped to at most 255, always
	 * differs and applies the pitch and depth range.
	 */
	float cameraDistance = 256f;
	private final Vector3 cameraOffset = new Vector3();
	/**
	 * Point the camera follows, kept at least 1 above z = 0; the getOffset methods negate it to
	 * turn world coordinates into camera-relative ones.
	 */
	final Vector3 cameraPos = new Vector3(0f, 0f, 1f);
	private final Vector3 scratchDir = new Vector3();
	private final Vector3 scratchAxis = new Vector3();
	private final Vector3 scratchRot = new Vector3();
	private final Vector3 scratchMove = new Vector3();
	/**
	 * Bits are indexed by InputButton ordinal.
	 */
	final BitSet pressedKeys = new BitSet();

	public Battlefield(Callback target, String database) {
		super(target, false);
		dbName = database;
		sound = new SoundPlayer(this);
	}

	private float getMetaFloat(String name, float defaultValue) throws SQLException {
		return TextUtils.parseFloat(getMeta(name), defaultValue);
	}

	private int getMetaInt(String name, int defaultValue) throws SQLException {
		return TextUtils.parseInt(getMeta(name), defaultValue);
	}

	/**
	 * Returns null when no METAS row has this name; callers then fall back to their defaults.
	 */
	private String getMeta(String name) throws SQLException {
		if (name == null) {
			throw new NullPointerException();
		}
		Cursor cursor = db.query("SELECT VALUE FROM METAS WHERE NAME=?", name);
		String value = null;
		try {
			if (cursor.next()) {
				value = cursor.getString(1);
			}
		} finally {
			cursor.close();
		}
		System.out.println("get meta " + name + "=" + value);
		return value;
	}

	/**
	 * Upsert: an UPDATE that touches zero rows is followed by an INSERT, and a null value deletes
	 * the row instead.
	 */
	void setMeta(String key, String value) {
		if (key == null) {
			throw new NullPointerException();
		}
		System.out.println("set meta " + key + "=" + value);
		if (value != null) {
			if (db.executeUpdate("UPDATE METAS SET VALUE=? WHERE NAME=?", value, key) == 0) {
				db.executeUpdate("INSERT INTO METAS(NAME,VALUE) VALUES(?,?)", key, value);
			}
		} else {
			db.executeUpdate("DELETE FROM METAS WHERE NAME=?", key);
		}
	}

	/**
	 * Performs one upgrade step from the given version and returns the new one, or -1 when no step
	 * exists, which ends the loop in attachGraphics. Only version 0 has a step.
	 */
	private int upgradeSchema(int version) {
		switch (version) {
		case 0:
			db.execRaw("CREATE TABLE METAS(NAME TEXT,VALUE TEXT)");
			db.execRaw("CREATE UNIQUE INDEX METAS_NAME ON METAS(NAME)");
			db.execRaw("CREATE TABLE SCREENSHOT(IMAGE BLOB)");
			db.execRaw("CREATE TABLE ZONES(IDZ INTEGER NOT NULL PRIMARY KEY,X INTEGER NOT NULL,Y INTEGER NOT NULL)");
			db.execRaw("CREATE UNIQUE INDEX ZONES_XY ON ZONES(X,Y)");
			db.execRaw("CREATE TABLE EXPLOSIONS(X REAL,Y REAL,Z REAL)");
			db.execRaw("CREATE INDEX EXPLOSIONS_XY ON EXPLOSIONS(X,Y)");
			db.execRaw(("CREATE TABLE UNITS(" + "IDU INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,TYPE TEXT NOT NULL,SUBTYPE TEXT,"
					+ "X INTEGER NOT NULL,Y INTEGER NOT NULL,Z INTEGER NOT NULL,ANGLE REAL NOT NULL DEFAULT 0," + "HEALTH REAL NOT NULL DEFAULT 1,AMMO INTEGER NOT NULL DEFAULT 100)"));
			// The player is seeded at cell (-10, -10) with stored Z 240, which attachGraphics
			// turns into z = 240 * 0.125 - 1 = 29.
			db.executeUpdate("INSERT INTO UNITS(TYPE,SUBTYPE,X,Y,Z) VALUES(?,?,?,?,?)", UnitType.MYSELF, UnitSubtype.OFFICER, -10, -10, 240);
			db.execRaw("CREATE INDEX UNITS_XY ON UNITS(X,Y)");
			db.executeUpdate("INSERT INTO METAS(NAME,VALUE) VALUES('SCORE',0)");
			version = 1;
			break;
		default:
			version = -1;
		}
		return version;
	}

	void setMetaFloat(String key, float value) {
		setMeta(key, String.valueOf(value));
	}

	private void setMetaInt(String key, int value) {
		setMeta(key, String.valueOf(value));
	}

	@Override
	public float getOffsetX() {
		return -cameraPos.x;
	}

	@Override
	public float getOffsetY() {
		return -cameraPos.y;
	}

	@Override
	public float getOffsetZ() {
		return -cameraPos.z;
	}

	@Override
	public void update(float deltaTime) {
		// While PAUSE is held nothing moves: player, camera, zoom and entities all skip this
		// update.
		paused = pressedKeys.get(InputButton.PAUSE.ordinal());
		if (paused) {
			return;
		}
		boolean firing = false;
		float turnDiff = turnInput;
		float zoomDiff = zoomInput;
		float strafe = strafeInput;
		float fwd = forwardInput;
		// Held direction keys override the analog values with full deflection, and SHOOT switches
		// the stick from walking to aiming.
		if (!pressedKeys.isEmpty()) {
			InputButton[] allButtons = InputButton.values();
			BitSet pressedSet = pressedKeys;
			for (int i = pressedSet.nextSetBit(0); i >= 0; i = pressedSet.nextSetBit(i + 1)) {
				switch (allButtons[i]) {
				case DPAD_UP:
					fwd = -1f;
					break;
				case DPAD_RIGHT:
					strafe = 1f;
					break;
				case DPAD_DOWN:
					fwd = 1f;
					break;
				case DPAD_LEFT:
					strafe = -1f;
					break;
				case SHOOT:
					firing = true;
					break;
				default:
					break;
				}
			}
		}
		if (player != null) {
			// Stick input below 0.35 on both axes is ignored, and an airborne player gets no
			// walking or aiming input.
			if (!player.isAirborne() && (MathUtils.absFloat(strafe) >= 0.35f || (MathUtils.absFloat(fwd) >= 0.35f))) {
				if (!firing) {
					// The camera's right and up axes are flattened to the ground (z = 0) and
					// normalized, so the step direction is independent of camera pitch; the sum is
					// normalized again so diagonals are not faster.
					scratchMove.setScaled(-strafe, getRightAxis(scratchDir).setZ(0f).normalize())
							.addScaled(-fwd, getUpAxis(scratchAxis).setZ(0f).normalize()).normalize();
					player.tryStep(scratchMove.x, scratchMove.y, true);
				} else {
					// While firing, the stick aims instead of walking: atan2(fwd, strafe) is
					// turned into a world angle by adding the camera yaw and a quarter turn.
					player.setAngle((float) Math.atan2(fwd, strafe) + getYaw() + (float) Math.PI / 2f);
				}
			}
			// Exponential follow: at 60 fps deltaTime 0.016 clamps to 0.05, so the camera closes
			// 5% of the gap per update; the 1 subtracted and re-added keeps the camera 1 above the
			// player's z.
			float filterStep = MathUtils.clampFloat(deltaTime, 0.05f, 0.5f);
			cameraPos.subZ(1f).scale(1f - filterStep).addScaled(filterStep, player).addZ(1f);
			if (cameraPos.z < 1f) {
				cameraPos.z = 1f;
			}
		}
		// Dead zone of 0.1; yaw turns at 4 per second of input and zoom moves 128 units per
		// second, both scaled by deltaTime.
		if (MathUtils.absFloat(turnDiff) > 0.1f || MathUtils.absFloat(zoomDiff) > 0.1f) {
			setYaw(getYaw() + turnDiff * deltaTime * 4f);
			setZoom(cameraDistance + zoomDiff * deltaTime * 128f);
		}
		// The view origin sits cameraDistance back along the forward axis from cameraPos.
		cameraOffset.setScaled(-cameraDistance, getForwardAxis(scratchRot));
		tileMap.moveTo(cameraPos.x, cameraPos.y);
		setOrigin(cameraOffset);
		// lineBatch is cleared before entities update and uploaded after it, so drawScene draws
		// only the lines added during this update.
		lineBatch.clear();
		entities.update(deltaTime);
		lineBatch.upload();
		// Shooting happens after entities update, and only from the ground.
		if (firing && player != null) {
			if (!player.isAirborne()) {
				player.shootNearest(true);
			}
		}
		// Water bob oscillates between -0.8 and -0.2 around -0.5.
		bobOffset = -0.5f + 0.3f * MathUtils.sin(MathUtils.wrapAngle(getElapsedTime()));
	}

	/**
	 * Non-positive points and a missing or dead player leave the score unchanged; each gain is
	 * written straight to the SCORE row.
	 */
	void addScore(int points) {
		if (points > 0 && player != null && !player.isDead()) {
			score += points;
			db.executeStatement("UPDATE METAS SET VALUE=? WHERE NAME='SCORE'", score);
		}
	}

	@Override
	@SuppressLint("UseSparseArrays")
	public void attachGraphics(Renderer graphics) throws IOException, SQLException {
		super.attachGraphics(graphics);
		tileMap = new ZoneMap(this);
		font = graphics.loadFont("Ubuntu");
		textures = graphics.createTextureAtlas(1024);
		hud = graphics.createQuadBatch(128);
		entities = graphics.createSpriteBatch(512);
		lineBatch = graphics.createVertexBuffer(PrimitiveType.LINES, 512, true, false);
		pointBatch = graphics.createVertexBuffer(PrimitiveType.POINTS, 2048, true, false);
		hitMarker = new CircleFan(graphics, 12);
		effects.clear();
		graphics.setClearColor(Color.BLACK);
		graphics.setLightDirection(1f, 0f, 1f);
		graphics.setSpecularPower(10f);
		db = graphics.openDatabase(dbName);
		int version = 0;
		try {
			// On a new database the METAS table does not exist yet, so the query fails and the
			// version stays 0, which triggers the first upgrade step.
			version = getMetaInt("VERSION", 0);
		} catch (Exception e) {
		}
		// one transaction per schema upgrade step
		while (true) {
			// Each loop pass runs in its own transaction, committed by endTransaction(true) after
			// the version is stored.
			db.beginTransaction();
			try {
				version = upgradeSchema(version);
				if (version < 0) {
					break;
				}
				System.out.println("update database to version " + version);
				setMetaInt("VERSION", version);
			} catch (Throwable e) {
				// On failure the step is rolled back before rethrowing.
				db.endTransaction(false);
				throw e;
			}
			db.endTransaction(true);
		}
		// The pass that found no upgrade left its transaction open; it is rolled back.
		db.endTransaction(false);
		db.execRaw("ANALYZE");
		score = getMetaInt("SCORE", 0);
		scoreLabel = ((MainActivity) host).getString(R.string.score) + " : ";
		unitMap = new LongObjectMap();
		// Only the first MYSELF row is used. Columns are 1-based: X and Y get +0.5 to center the
		// unit in its cell, and Z is stored in eighths, e.g. 240 becomes 29.
		Cursor units = db.query("SELECT IDU,SUBTYPE,X,Y,Z,ANGLE,HEALTH,AMMO FROM UNITS WHERE TYPE=?", UnitType.MYSELF);
		try {
			if (units.next()) {
				player = new DivingOfficer(this, units.getInt(1), UnitSubtype.valueOf(units.getString(2)), units.getInt(3) + 0.5f, units.getInt(4) + 0.5f,
						units.getInt(5) * 0.125f - 1f, units.getFloat(6), units.getFloat(7), units.getInt(8));
				System.out.println("PLAYER " + player);
				cameraPos.set(player.x, player.y, player.z + 1f);
				unitMap.put(player.positionKey(), player);
				entities.add(player);
			} else {
				// Without a player, onPause skips saving and afterOverlay skips the capture; the
				// camera is restored from the "x,y,z" string in CAMERA if present.
				noPlayer = true;
				String pos = getMeta("CAMERA");
				if (pos != null) {
					String[] coords = pos.split(",");
					cameraPos.set(Float.parseFloat(coords[0]), Float.parseFloat(coords[1]), Float.parseFloat(coords[2]));
				}
			}
		} finally {
			units.close();
		}
		// The stored distance is clamped to 16..255 before setZoom, whose own range is 16..256.
		setZoom(MathUtils.clampFloat(getMetaFloat("DISTANCE", 128f), 16f, 255f));
		setYaw(getMetaFloat("ANGLE", 0f));
	}

	/**
	 * The row is deleted only when deleteRow is set; removing the player clears the field, which
	 * stops input, camera following and scoring.
	 */
	void removeUnit(Unit unit, boolean deleteRow) {
		synchronized (unitMap) {
			unitMap.removeValue(unit);
		}
		if (deleteRow) {
			db.executeStatement("DELETE FROM UNITS WHERE IDU=?", unit.unitId);
		}
		if (unit == player) {
			player = null;
		}
	}

	/**
	 * With persistOnMap, an ExplosionTask is queued on the database to record the explosion and
	 * apply its effects to zones and units.
	 */
	void addEffect(ParticleBurst particleBurst, boolean persistOnMap) {
		synchronized (effects) {
			effects.add(particleBurst);
		}
		if (persistOnMap) {
			db.runLater(new ExplosionTask(this, particleBurst));
		}
	}

	boolean isFree(long positionKey) {
		synchronized (unitMap) {
			return !unitMap.containsKey(positionKey);
		}
	}

	/**
	 * Fails only when dest holds a different unit. Otherwise the source is put at dest and its old
	 * key removed; if that key held another unit, that unit is put back. Returns true without a
	 * database write when dest equals the current key.
	 */
	boolean moveUnit(Unit source, long dest) {
		long oldKey = source.positionKey();
		boolean moved = false;
		Object target;
		synchronized (unitMap) {
			if ((target = unitMap.get(dest)) != null && target != source) {
				return false;
			}
			unitMap.put(dest, source);
			if (oldKey != dest) {
				target = unitMap.remove(oldKey);
				if (target != source && target != null) {
					unitMap.put(oldKey, target);
				}
				moved = true;
			}
		}
		if (moved) {
			db.executeStatement("UPDATE UNITS SET X=?,Y=?,Z=? WHERE IDU=?",
					TerrainMath.unpackX(dest), TerrainMath.unpackY(dest), TerrainMath.unpackZ(dest), source.unitId);
		}
		return true;
	}

	/**
	 * Pitch is -(s² + 1) * π/4 with s = (d - 16) / 240. For d = 16 it is -π/4, for d = 256 it is
	 * -π/2, and for d = 128 s ≈ 0.467 gives about -0.957. Far depth is 150 + d.
	 */
	void setZoom(float distance) {
		final float ZOOM_MIN = 16f, ZOOM_MAX = 256f;
		float clamped = MathUtils.clampFloat(distance, ZOOM_MIN, ZOOM_MAX);
		if (cameraDistance != clamped) {
			cameraDistance = clamped;
			setDepthRange(MathUtils.minFloat(0.67f, MathUtils.INV_SQRT2 * clamped + cameraPos.z - 34f), 150f + clamped);
			float zoomScale = (clamped - ZOOM_MIN) / (ZOOM_MAX - ZOOM_MIN);
			setPitch((MathUtils.squareFloat(zoomScale) + 1f) * -0.7853982f);
		}
	}

	Database getDatabase() {
		return db;
	}

	/**
	 * Saving goes through db.run with a SaveGameTask and is skipped when no player was loaded;
	 * failures are printed.
	 */
	@Override
	public void onPause() {
		if (db != null && !noPlayer) {
			try {
				db.run(new SaveGameTask(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStop() {
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void drawOverlay() throws IOException {
		// The HUD text flashes red when there is no player or health is at or below 0.33.
		final boolean needFlash = player == null || player.health <= 0.33f;
		labels.clear();
		hud.clear();
		int screenWidth = graphics.getWidth();
		int screenHeight = graphics.getHeight();
		int left = screenWidth / 20;
		int bottom = screenHeight / 20;
		int radius = 64;
		// The compass center is 64 in from the bottom-left margins; its four corners are rotated
		// by compassYaw at a distance of 90.
		int x = radius + left, y = screenHeight - radius - bottom;
		float compassYaw = (float) Math.PI / 4f - getYaw();
		float cos = 90f * MathUtils.cos(compassYaw);
		float sin = 90f * MathUtils.sin(compassYaw);
		hud.addQuad(x - cos, y - sin, x + sin, y - cos, x + cos, y + sin, x - sin, y + cos, textures.getRegion("compass.png", true));
		StringBuilder sb = new StringBuilder(32);
		if (player != null) {
			// (frameCount & 48) != 0 holds in 48 of every 64 frames, so while paused the logo
			// blinks.
			if (!paused || (getFrameCount() & 48) != 0) {
				hud.addRect(screenWidth - 128 - left, screenHeight - 128 - bottom, 128f, 128f, textures.getRegion("minilogo.png", true));
			}
			sb.setLength(0);
			sb.append(MathUtils.roundToInt(player.health * 100f)).append('%');
			AtlasEntry objects = textures.loadTile("objects.png", 40, true);
			hud.addRect(left - 10, bottom - 10, 60f, 60f, objects.getFrame(UnitSubtype.HEALTH.slot));
			labels.add(new TextItem(left + 40, bottom + 6, sb.toString(), 28f));
			sb.setLength(0);
			sb.append(player.ammo).append('a');
			UnitSubtype iconSlot = UnitSubtype.AMMO;
			// A bomb's health is read as time left. Only values at or below 1 are shown,
			// multiplied by 10, e.g. 0.42 shows "bomb in 4s", and the icon then alternates with
			// elapsed time.
			float minTimeLeft = 2f;
			for (Bomb bomb : (Bomb[]) entities.findAll(Bomb.class)) {
				if (bomb.health < minTimeLeft) {
					minTimeLeft = bomb.health;
				}
			}
			if (minTimeLeft <= 1f) {
				sb.append(" ; bomb in ").append(MathUtils.roundToInt(minTimeLeft * 10f)).append('s');
				if ((MathUtils.roundToInt(getElapsedTime() * 3f) & 1) != 0) {
					iconSlot = UnitSubtype.BOMB;
				}
			}
			hud.addRect(left - 10, 30 + bottom - 10, 60f, 60f, objects.getFrame(iconSlot.slot));
			labels.add(new TextItem(left + 40, 30 + bottom + 6, sb.toString(), 28f));
		} else if ((getFrameCount() & 48) != 0) {
			hud.addRect(screenWidth - 64 - left, screenHeight - 54 - bottom, 64f, 54f, textures.getRegion("dead.png", true));
		}
		textures.setFiltering(true);
		hud.flush();
		textures.flush();
		if (!paused && pressedKeys.get(InputButton.CONFIG.ordinal())) {
			sb.setLength(0);
			// Memory usage is divided by 1024, rounded to the nearest value.
			sb.append("fps ").append(getFps()).append(", cpu ").append(getCpuLoad()).append("%").append(", mem ").append((getMemoryUsage() + 512) / 1024).append("M");
			String msg = sb.toString();
			labels.add(new TextItem((screenWidth - font.measureText(msg) * 24f) * 0.5f, screenHeight - 32 - bottom, msg, 24f));
		}
		sb.setLength(0);
		sb.append(scoreLabel).append(score);
		final String scoreText = sb.toString();
		// The score is right-aligned at the margin; measureText is scaled by the 32-pixel text
		// size, plus half a character of padding.
		labels.add(new TextItem(screenWidth - left - (font.measureText(scoreText) + 0.5f) * 32f, bottom, scoreText, 32f));
		// From 2 to 5 seconds, text alpha ramps from 0 to 255, e.g. at 3.5 s fade = 0.5 gives
		// alpha 128; after that red flashing follows elapsed time when needFlash is set.
		if (getElapsedTime() <= 5f && getElapsedTime() >= 2f) {
			float fade = (getElapsedTime() - 2f) * 0.3333f;
			graphics.setColorBytes(0xff, 42, 0, MathUtils.roundToInt(fade * 255f));
		} else if (needFlash && (MathUtils.roundToInt(getElapsedTime() * 3f) & 1) != 0) {
			graphics.setColorBytes(0xff, 42, 0, 0xff);
		} else {
			graphics.setColorBytes(0xff, 0xff, 0xff, 0xff);
		}
		font.drawItems(labels);
	}

	@Override
	public void drawScene() {
		tileMap.render();
		// Beyond 192, sprites are skipped and units appear only as points below.
		if (cameraDistance < 192f) {
			textures.setFiltering(true);
			entities.render();
			textures.flush();
		}
		tileMap.renderWater(bobOffset);
		graphics.setCulling(false, false);
		// When zoomed in, a translucent red disc is drawn at 0.75 of the height of each unit
		// AliveFilter accepts. When zoomed out, those discs show in 16 of every 64 frames and red
		// points for all units in the others.
		if (cameraDistance < 192f || (getFrameCount() & 48) == 48) {
			CombatUnit[] victims = (CombatUnit[]) entities.findAll(CombatUnit.class, new AliveFilter(this));
			if (victims.length > 0) {
				graphics.setColorBytes(0xff, 0, 0, 64);
				for (CombatUnit unit : victims) {
					graphics.pushMatrix();
					graphics.translate(unit.x + getOffsetX(), unit.y + getOffsetY(), unit.z + unit.height * 0.75f + getOffsetZ());
					graphics.scaleUniform(2f);
					hitMarker.draw();
					graphics.popMatrix();
				}
			}
		} else {
			graphics.setColorBytes(0xff, 0, 0, 0xff);
			pointBatch.clear();
			for (Unit unit : (Unit[]) entities.findAll(Unit.class)) {
				pointBatch.addVertex(unit.x + getOffsetX(), unit.y + getOffsetY(), unit.z + getOffsetZ() + 2.5f);
			}
			pointBatch.upload();
			graphics.setPointSize(8f);
			pointBatch.draw();
		}
		// Paused frames draw no effects or lines, and bursts are not advanced.
		if (!effects.isEmpty() || !lineBatch.isEmpty()) {
			if (paused) {
				return;
			}
			graphics.pushMatrix();
			graphics.translate(getOffsetX(), getOffsetY(), getOffsetZ());
			synchronized (effects) {
				if (!effects.isEmpty()) {
					float deltaTime = getDeltaTime();
					graphics.setPointSize(5f);
					pointBatch.clear();
					float latestBirthTime = 0f;
					// A burst whose updateAndRender returns false is removed, and the newest birth
					// time sets the heat color from the youngest burst's age.
					for (Iterator it = effects.iterator(); it.hasNext();) {
						ParticleBurst burst = (ParticleBurst) it.next();
						if (burst.birthTime > latestBirthTime) {
							latestBirthTime = burst.birthTime;
						}
						if (!burst.updateAndRender(pointBatch, deltaTime)) {
							it.remove();
						}
					}
					pointBatch.upload();
					ParticleBurst.setHeatColor(graphics, getElapsedTime() - latestBirthTime);
					pointBatch.draw();
				}
			}
			if (!lineBatch.isEmpty()) {
				graphics.setLineWidth(1f);
				graphics.setColor(1f, 1f, 0f, 1f);
				lineBatch.draw();
			}
			graphics.popMatrix();
		}
	}

	@Override
	protected void afterOverlay() {
		// The flag is cleared before the capture, so each request produces at most one attempt.
		if (screenshotPending) {
			screenshot = null;
			try {
				screenshotPending = false;
				if (noPlayer) {
					return;
				}
				int width = graphics.getWidth(), height = graphics.getHeight();
				ByteBuffer pixels = Buffers.allocateBytes(width * height * 4);
				GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
				int[] pixelInts = new int[width * height];
				pixels.asIntBuffer().get(pixelInts);
				// Each pixel's low byte is taken as red, the next as green and the third as blue,
				// then repacked as opaque ARGB.
				for (int i = pixelInts.length - 1; i >= 0; i--) {
					int p = pixelInts[i];
					int r = p >> 0 & 0xff;
					int g = p >> 8 & 0xff;
					int b = p >> 16 & 0xff;
					pixelInts[i] = 0xff000000 | (r << 16) | (g << 8) | (b << 0);
				}
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				// negative stride flips the GL image vertically
				bitmap.setPixels(pixelInts, width * height - width, -width, 0, 0, width, height);
				// The frame is reduced to 240x135 and stored as JPEG at quality 85.
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 240, 135, true);
				bitmap.recycle();
				ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
				scaled.compress(Bitmap.CompressFormat.JPEG, 85, baos);
				scaled.recycle();
				screenshot = baos.toByteArray();
			} finally {
				// host.invoke runs even on the no-player return or a failure, so the host is
				// always told the request ended.
				host.invoke();
			}
		}
	}

	void requestScreenshot() {
		screenshotPending = true;
	}

}
