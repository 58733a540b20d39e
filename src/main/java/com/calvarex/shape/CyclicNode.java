/*
 * Node whose frame comes from MathUtils.hashPair of the step and its period. Its color ignores the
 * base passed in and is always its own colorIndex.
 */
package com.calvarex.shape;

import com.calvarex.engine.math.MathUtils;
import com.calvarex.engine.math.Vector3;

public final class CyclicNode extends Node {
    final int period;
    final int colorIndex;

    public CyclicNode(int period, Vector3 position, Vector3 normal, float u, float v,
            int colorIndex) {
        super(position, normal, u, v);
        this.period = period;
        this.colorIndex = colorIndex;
    }

    @Override
    protected int mapFrame(int step) {
        return MathUtils.hashPair(step, period);
    }

    @Override
    protected int mapColor(int base) {
        return colorIndex;
    }

}
