/*
 * Keeps static, unsynchronized snapshots of the calling thread's CPU time in nanoseconds, one per
 * stage from 2 to 4 plus the latest reading.
 */
package com.zalvarex.profiling;

import android.os.Debug;

import com.zalvarex.ohmygif.GifItem;

import java.util.Vector;

public class CpuTimer {
    static long lastCpuTime;

    static long cpuTimeStage2;
    static long cpuTimeStage3;
    static long cpuTimeStage4;

    /**
     * A stage outside 2 to 4 matches no case and updates only lastCpuTime; recordStage(3) sets
     * stages 3 and 4 and lastCpuTime from three separate reads.
     */
    public static void recordStage(int stage) {
        // Falls through: an earlier stage also stamps every later stage.
        switch (stage){
            case 2:
                cpuTimeStage2 = Debug.threadCpuTimeNanos();
            case 3:
                cpuTimeStage3 = Debug.threadCpuTimeNanos();
            case 4:
                cpuTimeStage4 = Debug.threadCpuTimeNanos();
        }

        lastCpuTime = Debug.threadCpuTimeNanos();
    }

    public static void logFrames(Vector<GifItem> items, String tag){
    }
}
