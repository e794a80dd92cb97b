/*
 * Handles the result of a contacts activity call for ContactsCog. On success it reads the activity
 * count for each of the cog's intervals, stores the positive ones in contactCounts, and then sends
 * message 5 to the cog's handler so the counts can be picked up.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.INabActivityPeriod;

import java.util.Map;

class ContactsCog$SyncInformationHandler implements NabResultHandler {
    final ContactsCog contactsCog;

    ContactsCog$SyncInformationHandler(ContactsCog contactsCog) {
        this.contactsCog = contactsCog;
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> results) {
        // An interval whose period is missing or has a zero count leaves any earlier value in
        // contactCounts untouched.
        for (TimeInterval interval : contactsCog.intervals) {
            INabActivityPeriod activity = contactsCog.nabManager.getActivityTracker().getActivityPeriod(ContactsCog.toPeriodType(interval));
            if (activity != null && activity.getCount() > 0) {
                contactsCog.contactCounts.put(interval, activity.getCount());
            }
        }
        if (contactsCog.handler != null) {
            contactsCog.handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onNabCallFail(NabException e) {
    }
}
