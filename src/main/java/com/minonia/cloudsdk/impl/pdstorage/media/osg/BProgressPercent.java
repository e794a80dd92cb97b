/*
 * Relays progress to an LCCCallback from its own thread, which the constructor starts. onProgress
 * runs on the caller's thread: it shifts the position by the offset, raises the size to at least
 * the total, and stores the pair in a one-slot buffer only when the whole percent changes, then
 * wakes run. run delivers stored pairs or waits up to a second. A done call stores the final pair
 * and stops the loop, after which run delivers that pair once.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.LCCCallback;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.IProgress;

public class BProgressPercent extends Thread implements IProgress {
    /**
     * Starts at 0, so positions below 1% store nothing.
     */
    private int lastPercent = 0;
    /**
     * Volatile because onStop is called on the caller's thread while run loops on this one.
     */
    private volatile boolean _loop = true;
    private final Object _lock = new Object();

    // position, size
    private final Long[] _notif = new Long[2];
    private final Long[] _last = new Long[2];
    LCCCallback _callback;
    private final long _offset;
    private final long _total;

    public BProgressPercent(LCCCallback callback, long offset, long total) {
        this._callback = callback;
        this._offset = offset;
        this._total = total;
        this.start();
    }

    @Override
    public void onStop() {
        _loop = false;
    }

    @Override
    public void run() {
        Long[] cNotif = null;
        while (_loop) {
            cNotif = null;
            synchronized (_notif) {
                // Copies the slot under its lock so the callback runs unlocked. Nulling the
                // position marks the slot as read, and a newer pair overwrites an unread one, so
                // only the latest pair is delivered.
                cNotif = new Long[]{_notif[0], _notif[1]};
                _notif[0] = null;
            }

            if (cNotif[0] != null) {
                _callback.onProgress(cNotif[0], cNotif[1]);
            } else {
                synchronized (_lock) {
                    try {
                        // The timed wait lets the loop notice a stop within a second, since onStop
                        // sends no notify.
                        _lock.wait(1000L);
                    } catch (InterruptedException e) {
                    }
                }
            }

        }
        // After the loop ends, the value stored by a done call is delivered once; without one, the
        // last position queued before the stop (the stream may stop before this thread runs).
        synchronized (_last) {
            if (_last[0] != null)
                _callback.onProgress(_last[0], _last[1]);
            else
                synchronized (_notif) {
                    if (_notif[0] != null)
                        _callback.onProgress(_notif[0], _notif[1]);
                }
        }

    }

    @Override
    public void onProgress(long position, long dataSize, boolean done) {
        long size = dataSize < _total ? _total : dataSize;
        long pos = _offset + position;

        if (_callback != null) {
            if (done) {
                synchronized (_last) {
                    _last[0] = pos;
                    _last[1] = size;
                }
                this.onStop();
            } else {
                // E.g. offset 100, total 1000, position 150 and dataSize 500 give size 1000, pos
                // 250 and percent 25.
                int aShrPrc = (int) (((double) pos / size) * 100);
                if (lastPercent != aShrPrc) {
                    lastPercent = aShrPrc;
                    synchronized (_notif) {
                        _notif[0] = pos;
                        _notif[1] = size;
                    }
                    synchronized (_lock) {
                        _lock.notify();
                    }
                }
            }
        }

    }
}
