/*
 * Drives both roles of the intro screen. In the first test the source role runs against a real
 * loopback server. The test waits for the ready status, decodes the QR bitmap the screen shows to
 * get the port, then walks the HTTP pairing: generatePin, a wrong PIN, the right PIN, and getitems
 * with the returned token. It finishes by checking that stopping and destroying the screen closes
 * the port. The second test checks the target role's voucher step, then moves the stored trial
 * start back so both role buttons are disabled.
 */
package com.bridato.syncdrive.android.ui.p2p;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.activities.ServerContentTransferActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ServerPinActivity;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minonia.p2p.utilities.QRCodeP2P;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.nextStarted;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The old phone: the source role extracts, serves, shows its QR code and pairs by PIN. */
@RunWith(RobolectricTestRunner.class)
public class MobileContentTransferIntroTest {

    @Test
    public void theOldPhoneServesItsContentShowsItsQrCodeAndPairsWithThePinItShows() throws Exception {
        // The SMS seeded here is what the inventory check at 264 looks for after extraction.
        MctScreensTestSetup setup = new MctScreensTestSetup();
        setup.content.addSms("+15550001", "hello from the old phone", 1, 1000L);
        // The binder is registered before any screen is built, so the server screen's bind to the
        // transfer service is answered.
        MctScreensTestSetup.bindTransferService();

        MobileContentTransferIntro intro = Robolectric.buildActivity(MobileContentTransferIntro.class).setup().get();
        intro.findViewById(R.id.btn_source).performClick();
        // The intent the source button started is reused at 234, so the server screen gets
        // whatever extras the intro put in it.
        Intent next = nextStarted(ServerContentTransferActivity.class.getName());

        ActivityController<ServerContentTransferActivity> controller =
                Robolectric.buildActivity(ServerContentTransferActivity.class, next).setup();
        final ServerContentTransferActivity server = controller.get();
        final TextView status = (TextView) server.findViewById(R.id.server_status_text);
        // Extraction and server start run in the background, so the QR code is read only after the
        // status text reaches the ready string.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.getString(R.string.server_status_ready).contentEquals(status.getText());
            }
        });
        // The drawable's pixels are copied into an ARGB array and decoded with ZXing. The decoded
        // text is parsed into a QRCodeP2P, which supplies the port used from here on.
        Bitmap qr = ((BitmapDrawable) ((ImageView) server.findViewById(R.id.server_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        QRCodeP2P code = new QRCodeP2P(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        // Requests go to loopback on the decoded port. The server runs in this same JVM, so the
        // endpoint addresses in the code are only checked for their port suffix.
        String base = "http://127.0.0.1:" + code.getPort();
        assertTrue(code.getEndpoints(), code.getEndpoints().endsWith(":" + code.getPort()));

        // the new phone asks for a PIN: the old phone shows it, and only that PIN pairs
        assertEquals(200, request(base + "/generatePin", null, null).getResponseCode());
        // Asking for a PIN must make the server start the PIN screen, and its intent is used to
        // build that screen.
        Intent pinIntent = nextStarted("com.minonia.p2p.ACTION_SERVER_PIN_ACTIVITY");
        ServerPinActivity pinScreen = Robolectric.buildActivity(ServerPinActivity.class, pinIntent).setup().get();
        String pin = ((TextView) pinScreen.findViewById(R.id.server_pin_text)).getText().toString();
        assertEquals(pin, 4, pin.length());
        // The wrong PIN is chosen so that it never equals the shown one. If the shown PIN is
        // "0000", "1111" is sent; any other PIN gets "0000". Either way a 403 is expected.
        assertEquals(403, request(base + "/auth", "pin", pin.equals("0000") ? "1111" : "0000").getResponseCode());
        HttpURLConnection auth = request(base + "/auth", "pin", pin);
        // A 202 carries the session token in the "token" header, and 262 sends that header back.
        assertEquals(202, auth.getResponseCode());

        // the paired phone gets the inventory of what was extracted
        HttpURLConnection items = request(base + "/getitems", "token", auth.getHeaderField("token"));
        assertEquals(200, items.getResponseCode());
        // The body must name sms.sync, which links the served inventory to the SMS seeded at 226.
        assertTrue(IOUtils.toString(items.getInputStream(), "UTF-8").contains("sms.sync"));

        // the stop button stops the server
        server.findViewById(R.id.server_stop_button).performClick();
        // After the stop click and destroy, a plain socket connect to the port must be refused.
        // Any other IOException propagates and fails the test as an error.
        controller.destroy();
        try {
            new Socket("127.0.0.1", code.getPort()).close();
            fail("the server still answers");
        } catch (ConnectException expected) {
        }
    }

    /**
     * Only opens the connection and sets the optional header. The request itself is sent when the
     * caller first asks for the response code or a header, as HttpURLConnection connects
     * implicitly at that point.
     */
    private static HttpURLConnection request(String url, String header, String value) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (header != null) {
            connection.setRequestProperty(header, value);
        }
        return connection;
    }

    /**
     * The transfer's checks: within its trial the new phone's role asks for a voucher first; once
     * the trial is over, neither role can be chosen.
     */
    @Test
    public void theNewPhoneNeedsAVoucherAndAnExpiredTrialStopsBothRoles() throws Exception {
        MobileContentTransferIntro intro = Robolectric.buildActivity(MobileContentTransferIntro.class).setup().get();
        intro.findViewById(R.id.btn_target).performClick();
        // While the trial is running, the target button leads to the voucher entry screen.
        nextStarted(MctVoucherEntryActivity.class.getName());

        // the trial began 31 days ago
        RuntimeEnvironment.getApplication().getSharedPreferences("mct_trial_period", Context.MODE_PRIVATE).edit()
                .putLong("trial_start", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)).commit();
        // A new intro screen is built after the preference is written, and both role buttons must
        // be disabled on it.
        intro = Robolectric.buildActivity(MobileContentTransferIntro.class).setup().get();
        assertFalse(intro.findViewById(R.id.btn_source).isEnabled());
        assertFalse(intro.findViewById(R.id.btn_target).isEnabled());
    }
}
