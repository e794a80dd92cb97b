package com.minonia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minonia.standin.CloudStandIn.Call;
import com.minonia.standin.CloudStandIn.Reply;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in part: the message store "MM" of the cloud stand-in server ({@link CloudStandIn}). It keeps
 * each user's backed-up messages and call logs in memory, in the JSON of
 * application/vnd.bridato.message-1.0+json that com.bridato.lcc.mm.MMOperationFactory sends and reads:
 * <ul>
 * <li>GET {base}/mm/user/{lcid}/messages, with the query parameters id and folder (each may repeat),
 * fromDate and toDate (yyyy-MM-dd'T'HH:mm:ssZ, to the second), sortOn, offset and count:
 * {"messages":[...]};</li>
 * <li>GET .../messages/counts: {"smsCount","mmsCount","callsCount","totalCount"};</li>
 * <li>GET .../messages/{id}: that message;</li>
 * <li>POST .../messages with {"messages":[...]}: stores each message with a type (SMS, MMS or CALL)
 * and a date (ms), under its id (replacing the one stored there) or a new one, and answers
 * {"importedCount","failedCount"}.</li>
 * </ul>
 * Only the user's own token reaches its messages.
 */
final class StandInMessages {

    private static final String[] KINDS = {"SMS", "MMS", "CALL"};

    private final CloudStandIn mServer;
    private final Map<String, Map<String, JsonObject>> mMessages = new HashMap<String, Map<String, JsonObject>>();

    StandInMessages(CloudStandIn server) {
        mServer = server;
    }

    /** A request under {base}/mm/; i is the index of the segment after "mm". */
    Reply handle(Call c, int i) {
        if (!"user".equals(c.seg(i)) || !"messages".equals(c.seg(i + 2)) || c.rest(i) > 4) {
            return null;
        }
        String lcid = c.seg(i + 1);
        if (!lcid.equals(mServer.authorized(c))) {
            return CloudStandIn.jsonError(c, 401, "4001", "Not signed in as " + lcid);
        }
        Map<String, JsonObject> messages = mMessages.get(lcid);
        if (messages == null) {
            messages = new LinkedHashMap<String, JsonObject>();
            mMessages.put(lcid, messages);
        }
        String sub = c.seg(i + 3);
        if (sub == null && c.is("POST")) {
            return store(c, messages);
        } else if (!c.is("GET")) {
            return null;
        } else if (sub == null) {
            return list(c, messages);
        } else if ("counts".equals(sub)) {
            return counts(c, messages.values());
        }
        JsonObject message = messages.get(sub);
        return message != null ? CloudStandIn.json(c, 200, message)
                : CloudStandIn.jsonError(c, 404, "4004", "No message " + sub);
    }

    private Reply store(Call c, Map<String, JsonObject> messages) {
        JsonElement sent = c.json().get("messages");
        if (sent == null || !sent.isJsonArray()) {
            return CloudStandIn.jsonError(c, 400, "4000", "No messages");
        }
        int imported = 0;
        int failed = 0;
        for (JsonElement element : sent.getAsJsonArray()) {
            JsonObject message = element.isJsonObject() ? element.getAsJsonObject() : null;
            if (message == null || kind(message) < 0 || !number(message, "date")) {
                failed++;
                continue;
            }
            if (CloudStandIn.text(message, "id") == null) {
                message.addProperty("id", "m" + CloudStandIn.randomHex(8));
            }
            messages.put(message.get("id").getAsString(), message);
            imported++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("importedCount", imported);
        out.addProperty("failedCount", failed);
        return CloudStandIn.json(c, 200, out);
    }

    private Reply list(Call c, Map<String, JsonObject> messages) {
        long from;
        long to;
        try {
            from = c.param("fromDate") != null ? date(c.param("fromDate")) : Long.MIN_VALUE;
            // a date names its whole second
            to = c.param("toDate") != null ? date(c.param("toDate")) + 999 : Long.MAX_VALUE;
        } catch (ParseException e) {
            return CloudStandIn.jsonError(c, 400, "4000", e.getMessage());
        }
        List<String> ids = c.params("id");
        List<String> folders = c.params("folder");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonObject> entry : messages.entrySet()) {
            JsonObject message = entry.getValue();
            long date = message.get("date").getAsLong();
            if ((ids.isEmpty() || ids.contains(entry.getKey()))
                    && (folders.isEmpty() || folders.contains(CloudStandIn.text(message, "folder")))
                    && date >= from && date <= to) {
                found.add(message);
            }
        }
        final String sortOn = c.param("sortOn");
        if (sortOn != null) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    if (number(a, sortOn) && number(b, sortOn)) {
                        return Double.compare(a.get(sortOn).getAsDouble(), b.get(sortOn).getAsDouble());
                    }
                    return String.valueOf(CloudStandIn.text(a, sortOn)).compareTo(String.valueOf(CloudStandIn.text(b, sortOn)));
                }
            });
        }
        int offset = Math.min(found.size(), Math.max(0, c.intParam("offset", 0)));
        int end = Math.min(found.size(), offset + Math.max(0, c.intParam("count", found.size())));
        JsonArray page = new JsonArray();
        for (JsonObject message : found.subList(offset, end)) {
            page.add(message);
        }
        JsonObject out = new JsonObject();
        out.add("messages", page);
        return CloudStandIn.json(c, 200, out);
    }

    private Reply counts(Call c, Collection<JsonObject> messages) {
        int[] counts = new int[KINDS.length];
        for (JsonObject message : messages) {
            counts[kind(message)]++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("smsCount", counts[0]);
        out.addProperty("mmsCount", counts[1]);
        out.addProperty("callsCount", counts[2]);
        out.addProperty("totalCount", messages.size());
        return CloudStandIn.json(c, 200, out);
    }

    /** The index of the message's type in KINDS, or -1. */
    private static int kind(JsonObject message) {
        String type = CloudStandIn.text(message, "type");
        for (int k = 0; k < KINDS.length; k++) {
            if (KINDS[k].equalsIgnoreCase(type)) {
                return k;
            }
        }
        return -1;
    }

    private static boolean number(JsonObject message, String name) {
        JsonElement value = message.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber();
    }

    private static long date(String value) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(value).getTime();
    }
}
