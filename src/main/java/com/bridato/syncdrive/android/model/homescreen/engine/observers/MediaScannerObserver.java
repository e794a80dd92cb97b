/*
 * Attaches to a LocalMediaScanner as its media listener instead of using the content resolver.
 * register() adds this object as a listener and unregister() removes it. The scanner then delivers
 * media count, modification and load events through the three listener methods, and onChange is
 * not used here.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.Context;

import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.util.Log;

import java.util.List;

public class MediaScannerObserver extends Observer implements LocalMediaScanner.OnLocalMediaListener {
    static final String TAG = MediaScannerObserver.class.getSimpleName();
    final LocalMediaScanner localMediaScanner;
    final Callback callback;

    public MediaScannerObserver(final Context context,
                                       final LocalMediaScanner localMediaScanner,
                                       final Callback callback,
                                       final Log log
    ) {
        // The context is passed to the base class, but this observer is never registered on the
        // context's content resolver.
        super(context, log);
        this.localMediaScanner = localMediaScanner;
        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {

    }

    @Override
    protected final void registerObserver() {
        localMediaScanner.addListener(this);
    }

    @Override
    protected final void unregisterObserver() {
        // This override is needed because the base version would try to remove this object from
        // the content resolver, where it was never registered.
        localMediaScanner.removeListener(this);
    }

    @Override
    public final void onMediaCount(final LatestMediaLoader.MediaType type, final int count, final int oldCount) {

    }

    @Override
    public final void onMediaModified(final LatestMediaLoader.MediaType type, final DescriptionItem item,
                                   final LocalMediaScanner.MediaModifiedState state) {

    }

    @Override
    public final void onMediaLoaded(
            final LatestMediaLoader.MediaType type, final List<DescriptionItem> mediaList) {

    }

    /**
     * Reports the available storage in bytes, along with a flag that tells the receiver whether to
     * force a refresh.
     */
    public interface Callback {
        void onStorageChanged(long availableInBytes, boolean forceRefresh);
    }

}
