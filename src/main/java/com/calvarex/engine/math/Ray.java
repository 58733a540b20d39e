/*
 * Intersects a ray with an axis-aligned box using slabs. Along each axis, the ray's entry and exit
 * distances for that pair of planes are combined: the box is entered at the latest entry and left
 * at the earliest exit. A hit is made into a RayHit at the entry distance.
 */
package com.calvarex.engine.math;

/**
 * A ray from an origin along a unit direction.
 */
public final class Ray{

    final Vector3 origin;

    final Vector3 direction;

    public Ray(final Vector3 origin,final Vector3 direction){
        this.origin=new Vector3(origin);
        this.direction=new Vector3(direction);
    }

    /**
     * Slab test against the box [x,x+sx]x[y,y+sy]x[z,z+sz]. Returns the hit where the ray enters
     * the box, or null unless minDist <= distance < maxDist. A ray already inside the box at
     * minDist hits at minDist.
     */
    public RayHit intersect(final float x,final float y,final float z,final float sx,final float sy,final float sz,final float minDist,final float maxDist){
        // Example: origin (0,0,1), direction (1,0,0), box x 4..5, y -0.5..0.5, z 0..2. The x entry
        // is 4; y and z are parallel and inside, so they give -infinity. near = max(minDist 0.1,
        // 4) = 4.
        final float near=Math.max(minDist,Math.max(Math.max(enter(origin.x,direction.x,x,sx),enter(origin.y,direction.y,y,sy)),enter(origin.z,direction.z,z,sz)));
        // Same example: the x exit is 5, and y and z give +infinity, so far = 5. 4 <= 5, so with
        // maxDist 24 the hit is at 4.
        final float far=Math.min(Math.min(exit(origin.x,direction.x,x,sx),exit(origin.y,direction.y,y,sy)),exit(origin.z,direction.z,z,sz));
        // near > far means the slabs never overlap. This is also the case for a box behind the
        // origin, where near is clamped up to minDist but far is negative.
        return near <= far && near < maxDist? new RayHit(this,near) : null;
    }

    private static float enter(final float o,final float d,final float lo,final float size){
        // A ray parallel to a slab lies inside it at every distance or at none.
        if(d == 0.0f){
            // Outside the slab, +infinity makes near infinite, so there is no hit. Inside,
            // -infinity leaves the other axes to decide.
            return o < lo || o > lo + size? Float.POSITIVE_INFINITY : Float.NEGATIVE_INFINITY;
        }
        // With a negative d the far plane is reached first, so the smaller of the two plane
        // distances is the entry.
        return Math.min((lo - o) / d,(lo + size - o) / d);
    }

    private static float exit(final float o,final float d,final float lo,final float size){
        if(d == 0.0f){
            return o < lo || o > lo + size? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
        }
        // The larger of the two plane distances is the exit, whatever the sign of d.
        return Math.max((lo - o) / d,(lo + size - o) / d);
    }
}
