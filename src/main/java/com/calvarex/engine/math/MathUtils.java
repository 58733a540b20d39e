/*
 * Static float and integer helpers: table-based sine and cosine, angle wrapping, floor, ceil and
 * round to int, clamps, min and max, and several bit-mixing hashes. sin and cos share one
 * precomputed table read with linear interpolation; the other helpers stand alone.
 */
package com.calvarex.engine.math;

public final class MathUtils{

    public static final float INV_SQRT2=0.70710676908493040f;

    public static final float SQRT2=1.4142135381698608f;

    public static final float SQRT3=1.7320507764816284f;

    /**
     * ~a + 1 is two's complement negation, so Integer.MIN_VALUE comes back unchanged.
     */
    public static int abs(final int a){
        return a < 0? ~a + 1 : a;
    }

    public static int clampInt(final int val,final int min,final int max){
        return val > min? val < max? val : max : min;
    }

    /**
     * Expects angle >= 0, so the int cast acts as a floor. The mask wraps the index and its
     * neighbour into the table, so entry 1023 interpolates toward entry 0. Example: index 10.25
     * gives 0.75 of entry 10 plus 0.25 of entry 11.
     */
    private static float lookupSin(float angle){
        // Table lookup with linear interpolation between neighbouring entries
        final float floatIndex=162.97466f * angle;
        final int truncated=(int)floatIndex;
        final int mask=SIN_TABLE_SIZE - 1;
        float f=SIN_TABLE[truncated & mask];
        final float s=SIN_TABLE[truncated + 1 & mask];
        f*=1.0f - (floatIndex - truncated);
        f+=(floatIndex - truncated) * s;
        return f;
    }

    /**
     * Must stay a power of two, because lookupSin wraps indices using SIN_TABLE_SIZE - 1 as a
     * mask.
     */
    private static final int SIN_TABLE_SIZE=1024;

    public static float absFloat(final float val){
        // !(val >= 0) is also true for NaN, which stays NaN; -0.0f passes the test and is returned
        // as is.
        return !(val >= 0.0f)? -val : val;
    }

    /**
     * Three xorshift steps; 0 maps to 0.
     */
    public static long mixLong(final long features){
        long hash=features;
        hash^=hash << 21;
        hash^=hash >>> 35;
        hash^=hash << 4;
        return hash;
    }

    public static float squareFloat(final float val){
        return (val * val);
    }

    public static float cos(final float angle){
        return sin(1.5707964f - angle);
    }

    public static int mixBits(int hash){
        hash^=(hash >>> 20) ^ (hash >>> 12);
        return hash ^ (hash >>> 7) ^ (hash >>> 4);
    }

    public static final int floorMod(final int val,final int divisor){
        // % keeps the dividend's sign, so a negative remainder is moved up: floorMod(-3, 5) gives
        // -3, then 2. A zero divisor throws ArithmeticException.
        final int mod=val % divisor;
        return mod < 0? mod + divisor : mod;
    }

    public static int hashInt(int val){
        val=val + 2127912214 + (val << 12);
        val=(val ^ 0xC761C23C) ^ val >>> 19;
        val=val + 0x165667B1 + (val << 5);
        val=val + -744332180 ^ val << 9;
        val=val + -42973499 + (val << 3);
        val=(val ^ 0xB55A4F09) ^ val >>> 16;
        return val;
    }

    public static byte hashByte(byte val){
        // Each compound assignment widens to int, shifts, then narrows back to byte, and >> shifts
        // the sign-extended value.
        val ^= (val << 7);
        val ^= (val >> 5);
        val ^= (val << 3);
        return val;
    }

    public static int minInt(final int x,final int y){
        return x > y? y : x;
    }

    private static final double SCALE_A=Double.longBitsToDouble(4603909380684499075L);

    public static int ceilToInt(final float val){
        // ceil(x) = -floor(-x): for 1.2 this is -floor(-1.2) = 2.
        return -floorToInt(-val);
    }

    public static int square(final int val){
        return val * val;
    }

    /**
     * Only values beyond a full turn in either direction are reduced, by whole turns, and the sign
     * is kept: 7 becomes 0.717 and -7 becomes -0.717.
     */
    public static float wrapAngle(final float val){
        if(val > 6.2831855f){
            return val - floorToInt(0.15915494f * val) * 6.2831855f;
        }else if(val < -6.2831855f){
            return val + floorToInt(-0.15915494f * val) * 6.2831855f;
        }else{
            return val;
        }
    }

    /**
     * Nine subtract-xor-shift rounds over three ints; only z is returned.
     */
    public static int mixTriple(int x,int y,int z){
        x=(x - y - z) ^ (z >>> 13);
        y=(y - z - x) ^ (x << 8);
        z=(z - x - y) ^ (y >>> 13);
        x=(x - y - z) ^ (z >>> 12);
        y=(y - z - x) ^ (x << 16);
        z=(z - x - y) ^ (y >>> 5);
        x=(x - y - z) ^ (z >>> 3);
        y=(y - z - x) ^ (x << 10);
        z=(z - x - y) ^ (y >>> 15);
        return z;
    }

    public static int hashLongToInt(final long val){
        final long hash=mixLong(val);
        // Adds the high 32 bits into the low 32 before the cast drops them.
        return (int)(hash + (hash >>> 32));
    }

    public static float minFloat(final float x,final float y){
        // Written as !(x <= y), so a NaN in either argument returns y.
        return !(x <= y)? y : x;
    }

    public static float squaredLength2(final float x,final float y){
        return x * x + y * y;
    }

    public static int maxInt(final int x,final int y){
        return x < y? y : x;
    }

    public static float maxFloat(final float x,final float y){
        return !(x >= y) ? y : x;
    }

    public static float clampFloat(final float val,final float min,final float max){
        // A NaN val fails both tests and is returned as NaN.
        return val <= min?min:val >= max?max:val;
    }

    public static int floorToInt(final float val){
        // (int) truncates toward zero, so negative non-integers step down by one: -1.5 gives -1,
        // then -2.
        final int i=(int)val;
        return val >= i?i:i - 1;
    }

    public static boolean isPowerOfTwo(int val){
        // 0 and every negative value give false, including Integer.MIN_VALUE, whose bit test
        // passes.
        return ((val - 1) & val) == 0 && val > 0;
    }

    public static int hashPair(final int x,final int y){
        // mixTriple is not symmetric, so swapping x and y can change the hash.
        final int z=hashInt(x ^ y);
        return mixTriple(x,y,z);
    }

    private static final double SCALE_B=Double.longBitsToDouble(4609753056924401664L);

    private static final double SCALE_B_QUADRUPLE=SCALE_B * 4.0d;

    public static int roundToInt(final float arg){
        // Halves round up: 2.5 gives 3 and -2.5 gives -2.
        return floorToInt(0.5f + arg);
    }

    public static long hashLong(long val){
        val=~val + (val << 18);
        val^=val >>> 31;
        val*=21;
        val^=val >>> 11;
        val+=val << 6;
        val^=val >>> 22;
        return val;
    }

    public static int scrambleInt(int val){
        val^=val << 6;
        val^=val >>> 21;
        return val ^ val << 7;
    }

    public static float sqrtToFloat(final double val){
        return (float)Math.sqrt(val);
    }

    private static final double SCALE_C=Double.longBitsToDouble(4454258360616903473L);

    private static final double SCALE_C_QUADRUPLE=SCALE_C * 4.0d;

    public static final float invSqrt(final float val){
        // Fast inverse square root with two Newton iterations
        final float half=0.5f * val;
        final float i=Float.intBitsToFloat(0x5F3759DF - (Float.floatToRawIntBits(val) >> 1));
        final float y=i*(1.5f-half*i*i);
        return (1.5f-half*y*y)*y;
    }

    public static float sin(float angle){
        // Odd symmetry means the table lookup only ever sees non-negative angles.
        return (angle >= 0.0f? lookupSin(angle) : -lookupSin(-angle));
    }

    private static final double SCALE_A_QUARTER=SCALE_A / 4.0;

    private static final float[] SIN_TABLE=new float[SIN_TABLE_SIZE];

    static{
        // Entries sample one full sine period evenly across the table.
        for(int i=0;i<SIN_TABLE_SIZE;++i){
            final float value;
            // Quarter turns get exact values
            switch(i){
                case 0:
                    value=0.0f;
                    break;
                case 256:
                    value=1.0f;
                    break;
                case 512:
                    value=0.0f;
                    break;
                case 768:
                    value=-1.0f;
                    break;
                default:
                    // StrictMath returns the same results on every JVM, so the table is identical
                    // everywhere.
                    value=(float)StrictMath.sin(0.006135923151542565 * i);
                    break;
            }
            SIN_TABLE[i]=value;
        }
    }
}
