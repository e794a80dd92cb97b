/*
 * Groups transfer samples into byte-sized frames and keeps only the newest ones, so the inherited
 * WireStatistic calculation sees recent traffic. add fills the newest frame and rolls over to a
 * new one. calculateMilliseconds writes the window's byte and time sums into the inherited totals
 * before delegating.
 */
package com.minonia.p2p.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculates bandwidth based on supplied sample set.
 */
public class BandWidthCalculator extends WireStatistic {

    public static final int FRAMES = 5;

    static final int FRAME_SIZE = 10 * 1024 * 1024; //bytes

    List<WireStatistic> statistics = new ArrayList<>();
    final int frames;
    final long frameSize; //in bytes

    public BandWidthCalculator(int frames, long frameSize, long initialDuration, long initialSize) {
        super(initialDuration, initialSize);
        statistics.add(new WireStatistic(initialDuration, initialSize));
        this.frames = frames;
        this.frameSize = frameSize;
    }

    public BandWidthCalculator(int frames, long frameSize) {
        this(frames, frameSize, 0, 0);
    }

    public BandWidthCalculator() {
        this(FRAMES, FRAME_SIZE);
    }

    @Override
    public synchronized void add(WireStatistic ws) {
        WireStatistic last = statistics.get(statistics.size() - 1);
        // The comparison is strict: with the default 10 MiB frame, a frame holding exactly 10 MiB
        // still absorbs the next sample, so a frame can exceed frameSize by up to one sample.
        if (last.getSessionBytes() > frameSize) {
            statistics.add(ws);
        } else {
            last.add(new WireStatistic(ws.getSessionTime(), ws.getSessionBytes()));
        }
        // Only appending grows the list, so with the default five frames the sixth frame evicts
        // the oldest.
        if (statistics.size() > frames) {
            statistics.remove(0);
        }
    }

    public synchronized void add(long duration, long size) {
        add(new WireStatistic(duration, size));
    }

    @Override
    public long calculateMilliseconds(long total) {
        sessionBytes = 0;
        msPerSession = 0;
        for (WireStatistic ws: statistics) {
            sessionBytes += ws.getSessionBytes();
            msPerSession += ws.getSessionTime();
        }
        return super.calculateMilliseconds(total);
    }

    /**
     * Returns number of frames currently collected
     *
     * @return number of frames
     */
    public int getCurrentFrames() {
        return statistics.size();
    }

}
