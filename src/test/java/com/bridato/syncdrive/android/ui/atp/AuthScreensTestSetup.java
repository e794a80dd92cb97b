package com.bridato.syncdrive.android.ui.atp;

import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Test helper (not a test), the base of the sign-in, re-authentication and logout screen tests:
 * ScreensTestSetup's app objects, configuration download and sign-in, and a look at the cloud
 * stand-in's sign-in service from outside the app.
 */
public abstract class AuthScreensTestSetup extends ScreensTestSetup {

    public static void waitUntilFinishing(final android.app.Activity screen) throws Exception {
        waitFor(screen.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** The HTTP status the stand-in's sign-in service answers the given form with. */
    public static int atp(String... form) throws Exception {
        return atpReply(form).get("status").getAsInt();
    }

    /** The stand-in's sign-in reply to the given form (JSON), with its HTTP status as "status". */
    public static JsonObject atpReply(String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        String[] reply = reply("POST", "/atp/oauth2/sessions", null, "application/x-www-form-urlencoded",
                body.toString().getBytes("UTF-8"));
        JsonObject json = JsonParser.parseString(reply[1]).getAsJsonObject();
        json.addProperty("status", Integer.parseInt(reply[0]));
        return json;
    }

    /** Whether the stand-in signs the user in with the password. */
    public static boolean cloudAccepts(String user, String password) throws Exception {
        return atp("grant_type", "client_credentials", "client_id", user, "client_secret", password) == 200;
    }
}
