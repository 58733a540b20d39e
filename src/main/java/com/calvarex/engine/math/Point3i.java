/*
 * An immutable integer point in 3D, with a squared-distance helper that takes the coordinates
 * directly.
 */
package com.calvarex.engine.math;

public class Point3i{

    public final int coordX;

    public final int coordY;

    public final int coordZ;

    public Point3i(final int x,final int y,final int z){
        coordX=x;
        coordY=y;
        coordZ=z;
    }

    public static int distanceSquared(final int x1,final int y1,final int z1,final int x2,final int y2,final int z2){
        final int dx=x2 - x1,dy=y2 - y1,dz=z2 - z1;
        // Squared distance without a square root, for comparing distances: (0,0,0) to (1,2,2)
        // gives 1+4+4 = 9.
        return dx * dx + dy * dy + dz * dz;
    }
}
