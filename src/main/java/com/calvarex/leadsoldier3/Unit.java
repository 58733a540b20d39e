/*
 * Base class for battlefield units. create maps a stored type and subtype name to a concrete
 * subclass. Each update re-resolves the unit's zone, removes non-player units whose zone is gone,
 * and periodically snaps the height to the zone's occupancy bits. It then picks the animation
 * frame whose bounds the Sprite getters report. Heights appear in eighths plus an offset of 8 in
 * position keys, the same encoding SectorLoader reads back as stored Z.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;
import com.calvarex.atlas.AtlasEntry;
import com.calvarex.atlas.Sprite;
import com.calvarex.atlas.TileRegion;
import java.io.IOException;

/**
 * Base for all scene occupants; handles terrain resolution, sprite
 * selection and animation frame lookup.
 */
public abstract class Unit extends Sprite {

    /**
     * Sentinel unit with no world and the smallest possible id.
     */
    public static final Unit NONE = new EmptyUnit(null, Integer.MIN_VALUE, UnitType.TREE, null, 0, 0, 0, 0);
    public final UnitType kind;
    public UnitSubtype subtype;
    protected final Battlefield world;
    protected Zone zone;
    /**
     * Hash of the id, used to spread periodic work over different ticks for each unit.
     */
    public final int cycle;
    volatile float health = 1;

    Unit(Battlefield world, int unitId, UnitType kind, UnitSubtype subtype, float x, float y, float z, float health) {
        super(unitId, x, y, z, 2.67f, 2.67f, -.15f);
        this.kind = kind;
        this.subtype = subtype;
        this.world = world;
        // Health is clamped to 0..1.
        this.health = MathUtils.clampFloat(health, 0, 1);
        cycle = MathUtils.hashInt(unitId);
    }

    protected static long packPosition(Vector3 position) {
        // x and y are floored to cells and z is turned into eighths plus 8; e.g. z = 0.5 gives 4 +
        // 8 = 12.
        return TerrainMath.packKey(MathUtils.floorToInt(position.x), MathUtils.floorToInt(position.y), MathUtils.roundToInt(position.z * 8)+8);
    }

    public static Unit create(Battlefield world, int unitId, UnitType kind, String subtypeName, float x, float y, float z, float angle, float health, int ammo) {
        // An unknown subtype name makes valueOf throw instead of returning null.
        final UnitSubtype subtype = subtypeName == null ? null : UnitSubtype.valueOf(subtypeName);
        switch (kind) {
        case OBJECT:
            switch (subtype) {
            case HEALTH:
                return new HealthRestore(world, unitId, x, y, z, health);
            case AMMO:
                return new AmmoPickup(world, unitId, x, y, z, health);
            case BOMB:
                return new Bomb(world, unitId, x, y, z, health);
            }
            // Object subtypes other than HEALTH, AMMO and BOMB fall through to the error below.
            break;
        case COW:
            // Cows take an angle but no health or ammo.
            return new Cow(world, unitId, x, y, z, angle);
        case ENNEMY:
            return new Enemy(world, unitId, x, y, z, angle, health, ammo);
        case SOLDIER:
            return new Soldier(world, unitId, x, y, z, angle, health, ammo);
        }
        // TREE and MYSELF, among others, are not built here and yield null.
        System.err.println("invalid type " + kind + "/" + subtype);
        return null;
    }

    private final void fitHeight() {
        // Cell coordinates are zone-local, while the key built below uses map coordinates (zone
        // index * 32 + cell).
        final int cellX = MathUtils.floorToInt(x-zone.x0);
        final int cellY = MathUtils.floorToInt(y-zone.y0);
        final int atZ = MathUtils.roundToInt(z*8)+8;
        int targetZ;
        // If anything is occupied in the 16 levels above, the unit climbs until those 16 levels
        // are clear; otherwise it drops to the first set level or to 0.
        if( zone.hasBitsInRange(cellX, cellY, atZ+1, atZ+16) ) {
            targetZ = atZ;
            while( zone.hasBitsInRange(cellX, cellY, targetZ+1, targetZ+16) ) {
                targetZ++;
            }
        } else {
            targetZ = atZ;
            while( targetZ > 0 && !zone.isBitSet(cellX, cellY, targetZ) ) {
                targetZ--;
            }
        }
        // The height changes only when the battlefield accepts the move to the new key.
        if( targetZ != atZ && world.moveUnit(this, TerrainMath.packKey(cellX+(zone.zoneX << 5), cellY+(zone.zoneY << 5), targetZ)) ) {
            // Converts eighths back to z; e.g. targetZ 12 gives 0.5.
            z = .125f*(targetZ-8);
        }
    }

    protected abstract String spriteName();

    @Override public boolean update(int tick, float dt) throws IOException {
        if (zone == null) {
            // A unit without a zone retries the lookup only once every 32 ticks, offset by its
            // cycle bits.
            if (((cycle >> 8) ^ tick) % 32 != 0) {
                return true;
            }
            zone = world.tileMap.getZone(TerrainMath.zoneIndex(x), TerrainMath.zoneIndex(y));
            if (zone == null) {
                // The player's unit is kept while no zone is found; any other unit is removed and
                // update returns false.
                if (kind != UnitType.MYSELF) {
                    world.removeUnit(this, false);
                    return false;
                }
                return true;
            }
        } else if (zone.isDisposed() || !zone.contains(x, y)) {
            zone = world.tileMap.getZone(TerrainMath.zoneIndex(x), TerrainMath.zoneIndex(y));
            if (zone == null) {
                if (kind != UnitType.MYSELF) {
                    world.removeUnit(this, false);
                    return false;
                }
                return true;
            }
        }
        // The height snap runs once every 32 ticks per unit, and only for grounded units in loaded
        // zones.
        if (!isAirborne() && ((cycle ^ tick) % 32 == 0) && zone.isLoaded()) {
            fitHeight();
        }
        final String name = spriteName();
        if (name == null) {
            // A null sprite name ends the update with false before any frame is chosen.
            return false;
        }
        // The animation is reloaded when missing, invalid or for a different sprite name.
        if (animation == null || !animation.isValid() || !name.equals(animation.key)) {
            animation = world.textures.loadTile(name, 40, true);
        }
        if (animation == null) {
            bounds = null;
        } else {
            bounds = animation.getFrame(frameIndex());
        }
        return true;
    }

    private AtlasEntry animation;
    private TileRegion bounds;

    protected abstract int frameIndex();

    /**
     * The unit stays hidden until a frame is chosen, and whenever its zone has not been drawn
     * recently.
     */
    @Override public final boolean isHidden() {
        return bounds == null || zone == null || !zone.wasDrawnRecently();
    }

    @Override public final float getLeft() {
        // The bounds getters dereference bounds and so rely on the unit not being hidden.
        return bounds.left;
    }

    @Override public final float getTop() {
        return bounds.top;
    }

    @Override public final float getRight() {
        return bounds.right;
    }

    @Override public final float getBottom() {
        return bounds.bottom;
    }

    long positionKey() {
        return packPosition(this);
    }

    boolean isAirborne() {
        // Returning true skips the periodic height snap in update.
        return false;
    }

    @Override public String toString() {
        return super.toString() + ":" + kind + ":" + subtype;
    }
}
