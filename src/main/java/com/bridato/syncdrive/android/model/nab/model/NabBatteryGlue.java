/*
 * Connects a BatteryState source to NabExternalBattery consumers by registering itself with the
 * battery state when a listener is added and passing each low or ok callback on to every
 * registered NabBatteryState. The mbListening flag records that registration, so later adds do not
 * register again. removeListener drops the registration once the list is empty, and a later add
 * then registers afresh. isOk asks the battery state directly and reports false when none was
 * given.
 */
package com.bridato.syncdrive.android.model.nab.model;

import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState$Listener;
import com.minonia.syncdrive.android.nab.api.NabBatteryState;
import com.minonia.syncdrive.android.nab.api.NabExternalBattery;

import java.util.ArrayList;

public class NabBatteryGlue
        implements BatteryState$Listener, NabExternalBattery
{

    private BatteryState mBatteryState;

    /**
     * Notified in insertion order; it may hold duplicates and null entries, and nulls are skipped
     * when notifying.
     */
    private ArrayList<NabBatteryState> mINabBatteryStateListObserver;

    /**
     * True while this object is registered with mBatteryState: set by an add, cleared when the
     * last listener is removed.
     */
    private boolean mbListening = false;

    /**
     * batteryState may be null; addListener then only records listeners and isOk returns false.
     */
    public NabBatteryGlue(BatteryState batteryState) {
        mBatteryState = batteryState;
        mINabBatteryStateListObserver = new ArrayList<NabBatteryState>();
    }

    @Override
    public void addListener(NabBatteryState listener) {
        if (mBatteryState != null && !mbListening) {
            // Registered with battery state once, by the first add. The list accepts duplicates,
            // so a listener added twice is notified twice.
            mBatteryState.addListener(this);
            mbListening = true;
        }

        if (mINabBatteryStateListObserver != null) {
            mINabBatteryStateListObserver.add(listener);
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so a listener added twice must be
     * removed twice before the unregister below happens.
     */
    public void removeListener(NabBatteryState listener) {
        if (mINabBatteryStateListObserver != null) {
            if (mINabBatteryStateListObserver.contains(listener)) {
                mINabBatteryStateListObserver.remove(listener);
            }
        }

        // Unregisters from battery state only once no listener remains.
        if (mBatteryState != null && (mINabBatteryStateListObserver == null || mINabBatteryStateListObserver.isEmpty())) {
            mBatteryState.removeListener(this);
            mbListening = false;
        }
    }

    @Override
    public boolean isOk() {

        return mBatteryState != null ? mBatteryState.isBatteryOk() : false;
    }

    @Override
    public boolean isListening() {
        return mbListening;
    }

    /**
     * Called by BatteryState only while registered; forwards the event to each non-null listener
     * in list order.
     */
    @Override
    public void onBatteryLow() {
        if (mINabBatteryStateListObserver != null) {
            for (NabBatteryState listener : mINabBatteryStateListObserver) {
                if (listener != null) {
                    try {
                        listener.onBatteryLow();

                    } catch (Exception e) {
                        // a failing listener must not stop the others
                    }
                }
            }
        }
    }

    @Override
    public void onBatteryOk() {
        if (mINabBatteryStateListObserver != null) {
            for (NabBatteryState listener :
                    mINabBatteryStateListObserver) {
                if (listener != null) {
                    try {
                        listener.onBatteryOk();

                    } catch (Exception e) {
                        // a failing listener must not stop the others
                    }
                }
            }
        }
    }
}
