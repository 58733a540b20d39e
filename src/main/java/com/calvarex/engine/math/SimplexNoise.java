/*
 * Builds a 512-entry permutation table from a seed, then sums falloff-weighted gradient
 * contributions from the corners of the simplex around each point. The 2D version uses triangles
 * and the 3D version uses tetrahedra. The input is skewed so that simplices line up with integer
 * cells. Cell coordinates are hashed through the table to pick one of twelve gradients. The result
 * is scaled to about -1..1.
 */
package com.calvarex.engine.math;

/**
 * Seeded 2D and 3D simplex noise with results in about -1..1. The same seed gives the same noise.
 */
public final class SimplexNoise{

    /**
     * The twelve gradient directions; 2D uses only the first two components of each.
     */
    private static final int[][] GRADIENTS={
        {1,1,0},{-1,1,0},{1,-1,0},{-1,-1,0},{1,0,1},{-1,0,1},{1,0,-1},{-1,0,-1},{0,1,1},{0,-1,1},{0,1,-1},{0,-1,-1}
    };

    private static final float SKEW2=0.36602540378f;

    private static final float UNSKEW2=0.21132486540f;

    /**
     * The 3D skew and unskew factors are 1/3 and 1/6. The 2D factors are used the same way in
     * noise2D.
     */
    private static final float SKEW3=1.0f / 3.0f;

    private static final float UNSKEW3=1.0f / 6.0f;

    /**
     * Holds p twice, so that nested lookups such as ii + 1 + perm[jj + 1], which reach up to 511,
     * need no further wrapping.
     */
    private final int[] perm=new int[512];

    public SimplexNoise(final long seed){
        final int[] p=new int[256];
        for(int i=0;i < 256;i++){
            p[i]=i;
        }
        // Fisher-Yates shuffle driven by a 64-bit linear congruential generator.
        long state=seed;
        for(int i=255;i > 0;i--){
            // One step of a 64-bit LCG, wrapping on overflow. The same seed always gives the same
            // sequence and so the same shuffle.
            state=state * 6364136223846793005L + 1442695040888963407L;
            // The unsigned shift keeps 31 bits and is never negative, so j lies in 0..i.
            final int j=(int)((state >>> 33) % (i + 1));
            final int t=p[i];
            p[i]=p[j];
            p[j]=t;
        }
        for(int i=0;i < 512;i++){
            // Entry i + 256 repeats entry i.
            perm[i]=p[i & 255];
        }
    }

    private static float corner2(final int g,final float x,final float y){
        // A corner counts only within squared distance 0.5. The weight (0.5 - r²)^4 falls to zero
        // at that edge, so no seams appear between cells.
        final float t=0.5f - x * x - y * y;
        if(t < 0.0f){
            return 0.0f;
        }
        final int[] grad=GRADIENTS[g];
        return t * t * t * t * (grad[0] * x + grad[1] * y);
    }

    private static float corner3(final int g,final float x,final float y,final float z){
        // The 3D radius limit is 0.6 in squared distance.
        final float t=0.6f - x * x - y * y - z * z;
        if(t < 0.0f){
            return 0.0f;
        }
        final int[] grad=GRADIENTS[g];
        return t * t * t * t * (grad[0] * x + grad[1] * y + grad[2] * z);
    }

    public float noise2D(final float x,final float y){
        final float s=(x + y) * SKEW2;
        // The skewed coordinates are floored to give the cell that holds the point; negative
        // inputs floor downward.
        final int i=MathUtils.floorToInt(x + s),j=MathUtils.floorToInt(y + s);
        final float t=(i + j) * UNSKEW2;
        // x0 and y0 are the point's offset from the cell's first corner, in unskewed space.
        final float x0=x - (i - t),y0=y - (j - t);
        // If x0 > y0 the point is in the lower triangle, whose middle corner is (1,0); otherwise
        // it is (0,1).
        final int i1=x0 > y0? 1 : 0,j1=1 - i1;
        // A one-step corner unskews by +UNSKEW2 per axis, and the far corner (1,1) by twice that.
        final float x1=x0 - i1 + UNSKEW2,y1=y0 - j1 + UNSKEW2;
        final float x2=x0 - 1.0f + 2.0f * UNSKEW2,y2=y0 - 1.0f + 2.0f * UNSKEW2;
        // Cell coordinates wrap at 256, so the noise repeats every 256 cells along each axis.
        final int ii=i & 255,jj=j & 255;
        // Example: at (0,0) all offsets give 0, x1 and y1 are about 0.211 and -0.789, and x2 and
        // y2 are about -0.577 each. The first corner's dot product is 0, and the others lie beyond
        // radius 0.5, so noise2D(0,0) = 0.
        final float n=corner2(perm[ii + perm[jj]] % 12,x0,y0)
                + corner2(perm[ii + i1 + perm[jj + j1]] % 12,x1,y1)
                + corner2(perm[ii + 1 + perm[jj + 1]] % 12,x2,y2);
        // Scales the small sum of the corners up to about -1..1; the test checks -1.01..1.01.
        return 70.0f * n;
    }

    public float noise3D(final float x,final float y,final float z){
        final float s=(x + y + z) * SKEW3;
        final int i=MathUtils.floorToInt(x + s),j=MathUtils.floorToInt(y + s),k=MathUtils.floorToInt(z + s);
        final float t=(i + j + k) * UNSKEW3;
        final float x0=x - (i - t),y0=y - (j - t),z0=z - (k - t);
        // Offsets of the second and third simplex corners, by the order of x0, y0 and z0.
        final int i1,j1,k1,i2,j2,k2;
        if(x0 >= y0){
            if(y0 >= z0){
                i1=1;j1=0;k1=0;i2=1;j2=1;k2=0;
            }else if(x0 >= z0){
                i1=1;j1=0;k1=0;i2=1;j2=0;k2=1;
            }else{
                i1=0;j1=0;k1=1;i2=1;j2=0;k2=1;
            }
        }else{
            if(y0 < z0){
                i1=0;j1=0;k1=1;i2=0;j2=1;k2=1;
            }else if(x0 < z0){
                i1=0;j1=1;k1=0;i2=0;j2=1;k2=1;
            }else{
                i1=0;j1=1;k1=0;i2=1;j2=1;k2=0;
            }
        }
        // The second and third corners unskew by one and two UNSKEW3 steps per axis, and the far
        // corner (1,1,1) by three.
        final float x1=x0 - i1 + UNSKEW3,y1=y0 - j1 + UNSKEW3,z1=z0 - k1 + UNSKEW3;
        final float x2=x0 - i2 + 2.0f * UNSKEW3,y2=y0 - j2 + 2.0f * UNSKEW3,z2=z0 - k2 + 2.0f * UNSKEW3;
        final float x3=x0 - 1.0f + 3.0f * UNSKEW3,y3=y0 - 1.0f + 3.0f * UNSKEW3,z3=z0 - 1.0f + 3.0f * UNSKEW3;
        // As in 2D, the cell coordinates wrap at 256 before hashing.
        final int ii=i & 255,jj=j & 255,kk=k & 255;
        final float n=corner3(perm[ii + perm[jj + perm[kk]]] % 12,x0,y0,z0)
                + corner3(perm[ii + i1 + perm[jj + j1 + perm[kk + k1]]] % 12,x1,y1,z1)
                + corner3(perm[ii + i2 + perm[jj + j2 + perm[kk + k2]]] % 12,x2,y2,z2)
                + corner3(perm[ii + 1 + perm[jj + 1 + perm[kk + 1]]] % 12,x3,y3,z3);
        // Scales the 3D sum to about -1..1.
        return 32.0f * n;
    }
}
