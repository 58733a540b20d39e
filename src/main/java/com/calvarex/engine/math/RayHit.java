/*
 * A point on a ray at a given distance, computed as origin plus distance times direction.
 */
package com.calvarex.engine.math;

/**
 * The point at a distance along a ray.
 */
public final class RayHit extends Vector3{

    public final float distance;

    public final float hitX;

    public final float hitY;

    public RayHit(final Ray ray,final float distance){
        // For origin (0,0,1), direction (1,0,0) and distance 4, the point is (4,0,1).
        super(ray.origin.x + distance * ray.direction.x,ray.origin.y + distance * ray.direction.y,ray.origin.z + distance * ray.direction.z);
        this.distance=distance;
        // The point's x and y are also kept in hitX and hitY; x and y are already set by the
        // superclass constructor here.
        hitX=x;
        hitY=y;
    }
}
