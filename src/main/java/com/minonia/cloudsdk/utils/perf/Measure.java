/*
 * Holds one timed, sized measurement set through chained setters. It reports its duration in
 * milliseconds and its throughput in bytes per second, both worked out from start, end and size.
 */
package com.minonia.cloudsdk.utils.perf;

import com.minonia.util.LogUtils;

public class Measure {
    long _start;
    long _end;
    long _size;
    String _task;

    @Override
    public String toString() {
        // Times are in milliseconds, so size*1000/duration gives bytes per second. For example,
        // 5000 bytes over 2000 ms gives 2500. When start and end are equal the result is "0"
        // instead of a division by zero.
        String speed =((_end != _start))? String.valueOf((_size*1000)/(_end-_start)):"0";
        return LogUtils.format("%s: size=%d duration=%d ms throughput= %s Bps", _task, _size, _end - _start, speed);
    }

    public Measure setTask(String task) {
        _task = task;
        return this;
    }

    public Measure setSize(long size) {
        _size = size;
        return this;
    }

    public Measure setStart(long start) {
        _start = start;
        return this;
    }

    public Measure setEnd(long end) {
        _end = end;
        return this;
    }

    public long getSize() {
        return _size;
    }

    public long getEnd() {
        return _end;
    }

    public long getStart() {
        return _start;
    }

    public String getTask() {
        return _task;
    }

    public long getDuration() {
        return _end - _start;
    }

    public int getThroughput() {
        return (getDuration() == 0 ? 0 : (int) (getSize() * 1000 / getDuration()));
    }
}
