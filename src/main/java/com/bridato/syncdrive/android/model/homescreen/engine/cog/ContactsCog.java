package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;
import android.os.Handler;

import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.INabActivityPeriod;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts the contacts backed up per time interval. It asks NAB for fresh sync information and,
 * once it arrives, reads the activity tracker of each interval (see ContactsCog$SyncInformationHandler), then posts
 * message 5 to the handler.
 */
public class ContactsCog extends Cog {

    static final String TAG = "Homescreen." + ContactsCog.class.getSimpleName();

    final List<TimeInterval> intervals;

    final NabManager nabManager;

    final Handler handler;

    /**
     * Filled by the NAB result handler; intervals without activity stay absent.
     */
    final Map<TimeInterval, Integer> contactCounts = new HashMap<TimeInterval, Integer>();

    public ContactsCog(Context context, NabManager nabManager, Log log, Handler handler) {
        super(context, null, null, log);
        this.nabManager = nabManager;
        this.handler = handler;
        this.intervals = new ArrayList<TimeInterval>(Arrays.asList(TimeInterval.values()));
    }

    /**
     * Asynchronous: the counts are stored and the handler notified when NAB answers.
     */
    public final void load() {
        contactCounts.clear();
        nabManager.getNabSyncManager().fetchSyncInformations(new ContactsCog$SyncInformationHandler(this), true);
    }

    /**
     * The NAB activity period that covers the interval.
     */
    static int toPeriodType(TimeInterval interval) {
        switch (interval) {
        case day:
            return INabActivityPeriod.PERIOD_DAY;
        case week:
            return INabActivityPeriod.PERIOD_WEEK;
        default:
            return INabActivityPeriod.PERIOD_MONTH;
        }
    }
}
