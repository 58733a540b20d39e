/*
 * Mutable three-component float vector. Most operations change the receiver and return it for
 * chaining, while static helpers take raw components. equals, hashCode and compareVec all compare
 * x, y and z.
 */
package com.calvarex.engine.math;

import java.nio.FloatBuffer;

public class Vector3 implements Comparable{

    public float x;

    public float y;

    public float z;

    @Override
    public boolean equals(Object obj){
        boolean result;
        if(obj != this){
            if(obj instanceof Vector3){
                Vector3 other=(Vector3)obj;
                // Uses float ==, so 0.0 equals -0.0 and NaN never equals itself; hash folds -0.0
                // into 0.0 to agree.
                result=(x == other.x) && (y == other.y) && (z == other.z);
            }else{
                result=false;
            }
        }else{
            result=true;
        }

        return result;
    }

    /**
     * Orders by x, then y, then z; a NaN component is neither less nor greater, so the next
     * component decides.
     */
    public final int compareVec(final Vector3 rhs){
        return x < rhs.x ? -1 : (this.x > rhs.x) ? 1 : (y < rhs.y) ? -1 : (y > rhs.y) ? 1 : z < rhs.z ? -1 : (z > rhs.z) ? 1 : 0;
    }

    @Override
    public int hashCode(){
        return hash(x,y,z);
    }

    public Vector3(Vector3 vec){
        this(vec.x,vec.y,vec.z);
    }

    @Override
    public java.lang.String toString(){
        return format(x,y,z);
    }

    public final Vector3 normalize(){
        final double x=this.x,y=this.y,z=this.z;
        // Works in double; a zero vector gives an infinite scalar and NaN components.
        final double scalar=1.0 / Math.sqrt(x * x + y * y + z * z);
        return set((float)(x * scalar),(float)(y * scalar),(float)(z * scalar));
    }

    public final Vector3 setScaled(final float f,final Vector3 v){
        return set(v.x * f,v.y * f,v.z * f);
    }

    public final float squaredDistanceFrom(final Vector3 v){
        return squaredMagnitude(v.x - x,v.y - y,v.z - z);
    }

    public final float length(){
        return magnitude(x,y,z);
    }

    public final Vector3 scale(final float scalar){
        // The compound assignments already update the fields; set then writes the same values
        // again and returns this.
        return set(x *= scalar,y *= scalar,z *= scalar);
    }

    public final Vector3 addScaled(final float scalar,final Vector3 delta){
        return set(x + delta.x * scalar,y + delta.y * scalar,z + delta.z * scalar);
    }

    public final Vector3 subtract(final Vector3 rhs){
        return set(x - rhs.x,y - rhs.y,z - rhs.z);
    }

    public final Vector3 subZ(final float deltaZ){
        z -= deltaZ;
        return this;
    }

    public static float magnitude(final float x,final float y,final float z){
        return MathUtils.sqrtToFloat(squaredMagnitude(x,y,z));
    }

    public final Vector3 normalizeFast(){
        // Uses the approximate invSqrt, so the resulting length is close to 1 but not exact.
        return scale(MathUtils.invSqrt(lengthSquared()));
    }

    public final Vector3 set(final float x,final float y,final float z){
        this.x=x;
        this.y=y;
        this.z=z;
        return this;
    }

    public final Vector3 add(final Vector3 v){
        return set(x + v.x,y + v.y,z + v.z);
    }

    public final float lengthSquared(){
        return x * x + y * y + z * z;
    }

    public final FloatBuffer writeTo(final FloatBuffer fb){
        // Advances the buffer position by three; fewer than three remaining throws
        // BufferOverflowException.
        fb.put(x).put(y).put(z);
        return fb;
    }

    public final float squaredDistanceFromPoint(final float x,final float y,final float z){
        return squaredMagnitude(x - this.x,y - this.y,z - this.z);
    }

    public final Vector3 addZ(final float deltaZ){
        this.z += deltaZ;
        return this;
    }

    public final float dot(final float x,final float y,final float z){
        return this.x * x + this.y * y + this.z * z;
    }

    public static float squaredMagnitude(final float x,final float y,final float z){
        return x * x + y * y + z * z;
    }

    public static java.lang.String format(float x,float y,float z){
        java.lang.String xText=String.valueOf(x);
        java.lang.String yText=String.valueOf(y);
        java.lang.String zText=String.valueOf(z);
        // The four extra characters cover the parentheses and two commas, so the builder never
        // grows: (1.0,2.0,3.0) needs 3 + 4 + 3 + 3 = 13.
        int extraChars=4;
        int capacity=xText.length()+extraChars+yText.length()+zText.length();
        return new StringBuilder(capacity).append('(').append(xText).append(',').append(yText).append(',').append(zText).append(')').toString();
    }

    public final Vector3 setZ(final float newZ){
        z=newZ;
        return this;
    }

    public Vector3(final float x,final float y,final float z){
        this.x=x;
        this.y=y;
        this.z=z;
    }

    public static int hash(final float x,final float y,final float z){
        // Adding 0f turns -0f into 0f, so components equal by == hash alike.
        return MathUtils.mixTriple(Float.floatToRawIntBits(x + 0f),Float.floatToRawIntBits(y + 0f),Float.floatToRawIntBits(z + 0f));
    }

    public final Vector3 setLength(final float length){
        // Scales by the target length over the current length; a zero vector yields NaN
        // components.
        return scale(length / length());
    }

    public final Vector3 copyFrom(final Vector3 m){
        // Returns this, which lets the renderer's axis getters return the vector passed in.
        return set(m.x,m.y,m.z);
    }

    public final float distanceTo(final Vector3 point){
        return distanceFromPoint(point.x,point.y,point.z);
    }

    public Vector3(){}

    @Override
    public int compareTo(Object o){
        // Casts o, so a non-Vector3 argument throws ClassCastException.
        return compareVec((Vector3)o);
    }

    public final float distanceFromPoint(final float x,final float y,final float z){
        return magnitude(x - this.x,y - this.y,z - this.z);
    }
}
