package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the last counts of the message store in the preferences ("mm_sms_count",
 * "mm_mms_count", "mm_calls_count"), where the screens read them without asking the server.
 */
@Singleton
public class MMCountHandler {

    private final PreferencesEndPoint preferences;

    @Inject
    public MMCountHandler(PreferencesEndPoint preferences) {
        this.preferences = preferences;
    }

    public void handle(MessagesCounts counts) {
        if (counts == null) {
            return;
        }
        preferences.putInt("mm_sms_count", value(counts.getSmsCount()));
        preferences.putInt("mm_mms_count", value(counts.getMmsCount()));
        preferences.putInt("mm_calls_count", value(counts.getCallsCount()));
    }

    static int value(Integer count) {
        return count != null ? count.intValue() : 0;
    }
}
