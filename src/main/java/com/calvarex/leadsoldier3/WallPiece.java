/*
 * A prefab voxel scene placed at a zone cell with one of four rotations. Each method delegates to
 * the scene. A piece can render into a mesh one level below its base, paint its shape into a
 * height array, or mark the voxels near it under a mask. The constructor rejects a null scene.
 */
package com.calvarex.leadsoldier3;

import com.calvarex.atlas.IndexedMesh;
import com.calvarex.shape.Orientation;
import java.util.BitSet;

final class WallPiece {

    final VoxelScene source;
    final int cellX, cellY, cellZ;
    final Orientation facing;

    WallPiece(VoxelScene source, int cellX, int cellY, int cellZ, int angle) {
        if (source == null)
            throw new NullPointerException();
        this.source = source;
        this.cellX = cellX;
        this.cellY = cellY;
        this.cellZ = cellZ;
        facing = Orientation.forAngle(angle);
    }

    void render(IndexedMesh target, int seed) {
        source.render(target, seed, 0, cellX, cellY, cellZ - 1, 1, 1, 1, 1, facing, source.scale);
    }

    void paint(byte[] heights) {
        source.renderTo(cellX, cellY, cellZ, heights, facing);
    }

    void paintMasked(byte[][] voxels, BitSet mask) {
        source.markNearby(cellX, cellY, cellZ, voxels, facing, mask);
    }
}
