/*
 * Turns an asynchronous message-listing request to the MM server into a blocking answer. Each call
 * reads the server address from ApiConfigManager and builds a Configuration that answers the
 * service's setting keys. It then creates an MMOperationFactory with the user's uid and token,
 * starts the list request and waits on a latch that either callback releases. The returned
 * messages are filtered again on the client by type and date, so getCount and listMessages apply
 * the same inclusion rule.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.mm.MMOperationFactory;
import com.bridato.lcc.mm.model.Message;
import com.bridato.lcc.mm.model.Messages;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The messages and call logs backed up to the cloud message store (MM): counts them by type and
 * date, from the user's message list on the MM server.
 */
@Singleton
public class ServerMessageStore {

    static final String TAG = "ServerMessageStore";

    /**
     * Upper bound on the wait for the server's answer; if no callback has filled the result slot
     * by then, the caller gets 0 or an empty list.
     */
    private static final long TIMEOUT_SECONDS = 60;

    private final Context context;
    private final Log log;
    private final ApiConfigManager apiConfigManager;

    @Inject
    public ServerMessageStore(Context context, Log log, ApiConfigManager apiConfigManager) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
    }

    /** The message service's settings: its address, and the user's token sent as the other services send it. */
    private static String setting(String key, String server) {
        // Answers the four keys the message platform asks for; any other key gets null. The header
        // value is handed over with its {token} placeholder untouched.
        if ("defaultServer".equals(key)) {
            return server;
        } else if ("sendAuthorizationHeader".equals(key)) {
            return "true";
        } else if ("authorizationHttpHeaderName".equals(key)) {
            return "Authorization";
        }
        return "authorizationHttpHeaderValue".equals(key) ? "NWB token=\"{token}\" authVersion=\"1.0\"" : null;
    }

    /**
     * The messages (or calls) of the type backed up and dated in (since, until]. Blocks on the
     * server request; 0 when the message store is not configured or cannot be read.
     */
    public int getCount(MessageType type, long sinceMillis, long untilMillis) {
        // A null or empty address means the store is not configured, so no request is made at all.
        final String server = apiConfigManager.getMmAddr();
        if (TextUtils.isEmpty(server)) {
            return 0;
        }
        // Captures this call's server address, so the request uses the address read at its start.
        Configuration configuration = new Configuration() {
            @Override
            public String getValue(String key) {
                return setting(key, server);
            }
        };
        MMOperationFactory factory = new MMOperationFactory(AndroidPlatformFactory.createPlatform(context, configuration),
                configuration, apiConfigManager.getUserUid(), apiConfigManager.getUserToken());
        // A one-element array because the anonymous callback can only write through effectively
        // final locals. The latch starts at 1 and both onSuccess and onFailure count it down, so
        // the wait below ends on either outcome.
        final Messages[] listed = new Messages[1];
        final CountDownLatch done = new CountDownLatch(1);
        factory.listMessages(null, null, new Date(sinceMillis), new Date(untilMillis), null, null, new LCCCallback() {
            @Override
            public void onSuccess(LCCResponse response) {
                // A body of any other type leaves the slot null, which is treated the same as no
                // messages.
                if (response.getBody() instanceof Messages) {
                    listed[0] = (Messages) response.getBody();
                }
                done.countDown();
            }

            @Override
            public void onFailure(Throwable throwable) {
                log.w(TAG, "messages could not be listed", throwable);
                done.countDown();
            }

            @Override
            public void onProgress(long progress, long total) {
            }
        }).run();
        // Waits at most TIMEOUT_SECONDS. The boolean result of await is not checked, so a timeout
        // falls through to the empty-slot case below.
        try {
            done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
        int count = 0;
        // A missing response or a null message list both give 0.
        if (listed[0] != null && listed[0].getMessages() != null) {
            for (Message message : listed[0].getMessages()) {
                Long date = message.getDate();
                // The type matches the enum name ignoring case, so MessageType.SMS matches a
                // message type of "sms". The date range is half-open: with since 0 and until 1000,
                // a message dated 0 is skipped and one dated 1000 is counted. Messages without a
                // date never count.
                if (type.name().equalsIgnoreCase(message.getType()) && date != null && date > sinceMillis
                        && date <= untilMillis) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The messages (or calls) of the type backed up and dated in (since, until], with their
     * texts; blocks on the server request. Empty when the message store is not configured or
     * cannot be read.
     */
    public List<Message> listMessages(MessageType type, long sinceMillis, long untilMillis) {
        // Created first so that every early exit still returns a list, never null.
        List<Message> result = new ArrayList<Message>();
        final String server = apiConfigManager.getMmAddr();
        if (TextUtils.isEmpty(server)) {
            return result;
        }
        Configuration configuration = new Configuration() {
            @Override
            public String getValue(String key) {
                return setting(key, server);
            }
        };
        MMOperationFactory factory = new MMOperationFactory(AndroidPlatformFactory.createPlatform(context, configuration),
                configuration, apiConfigManager.getUserUid(), apiConfigManager.getUserToken());
        final Messages[] listed = new Messages[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Same request, latch and timeout handling as in getCount; here the matching messages are
        // collected instead of counted.
        factory.listMessages(null, null, new Date(sinceMillis), new Date(untilMillis), null, null, new LCCCallback() {
            @Override
            public void onSuccess(LCCResponse response) {
                if (response.getBody() instanceof Messages) {
                    listed[0] = (Messages) response.getBody();
                }
                done.countDown();
            }

            @Override
            public void onFailure(Throwable throwable) {
                log.w(TAG, "messages could not be listed", throwable);
                done.countDown();
            }

            @Override
            public void onProgress(long progress, long total) {
            }
        }).run();
        try {
            done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (listed[0] != null && listed[0].getMessages() != null) {
            for (Message message : listed[0].getMessages()) {
                Long date = message.getDate();
                // The same type and half-open date test as getCount, so the size of this list
                // equals getCount for the same arguments and server answer.
                if (type.name().equalsIgnoreCase(message.getType()) && date != null && date > sinceMillis
                        && date <= untilMillis) {
                    result.add(message);
                }
            }
        }
        return result;
    }
}
