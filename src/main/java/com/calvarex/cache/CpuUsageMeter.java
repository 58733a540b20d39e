/*
 * Estimates this process's CPU share from the change in CPU time divided by the change in wall
 * time between calls.
 */
package com.calvarex.cache;

import android.os.Process;

public class CpuUsageMeter {

    private static long lastNanoTime = Long.MIN_VALUE;
    private static long lastCpuTime = Long.MIN_VALUE;
    private static float usage = 1;

    public static synchronized float getCpuUsage() {
        final long cpuTime = Process.getElapsedCpuTime();
        final long nanoTime = System.nanoTime();
        // The first call only records a baseline and returns the initial 1; a call less than a
        // microsecond after the last one keeps the previous value.
        if (nanoTime > lastNanoTime + 1000L && lastNanoTime != Long.MIN_VALUE) {
            // CPU time is in milliseconds and nanoTime in nanoseconds, so ×1e6 makes a plain
            // ratio: 5 ms of CPU over 10 ms of wall time gives 0.5.
            usage = (cpuTime - lastCpuTime) * 1e6f / (nanoTime - lastNanoTime);
        }
        lastNanoTime = nanoTime;
        lastCpuTime = cpuTime;
        return usage;
    }


}
