package com.bridato.syncdrive.android.ui.p2p;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.MctTestSetup;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the transfer screen tests (not a test). The system's part: the transfer service
 * the screens bind, the camera that shows the scanner a QR code, the activities the screens start.
 * The other phone is this same app in the same JVM, on its own storage, serving over loopback.
 * Content and providers come from the SDK tests' MctTestSetup.
 */
public class MctScreensTestSetup {

    public final Application app = RuntimeEnvironment.getApplication();
    /** The old phone's transfer service, once started. */
    public TransferServiceRemoteInterface oldPhone;
    /** This phone's providers and seeding helpers. */
    public MctTestSetup content = new MctTestSetup();

    /**
     * Binds the app's transfer service as the system does for a screen that binds it; returns the
     * service's binder.
     */
    public static TransferServiceRemoteInterface bindTransferService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TransferService.class);
        IBinder binder = Robolectric.buildService(TransferService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransferService.class), binder);
        return (TransferServiceRemoteInterface) binder;
    }

    /**
     * The old phone (its content added to {@link #content} beforehand): the app's content transfer
     * extracts it into the old phone's own storage and its transfer service serves it. Afterwards
     * the app is the new phone again, with providers of its own in {@link #content}. Returns the
     * old phone's service binder.
     */
    public TransferServiceRemoteInterface startOldPhone() throws Exception {
        Mct mct = Mct.getInstance();
        Map<String, RemoteStorageManager> appManagers = mct.getRemoteStorageManagers();
        OldPhoneService.phone = content.otherPhone("oldphone");
        content.configure(OldPhoneService.phone, Collections.<String, RemoteStorageManager>emptyMap());
        mct.loadInventory("p2p", new MctTestSetup.Progress());
        oldPhone = (TransferServiceRemoteInterface) Robolectric
                .buildService(OldPhoneService.class).create().get().onBind(new Intent());
        if (!oldPhone.toggleOption(0, false)) {
            throw new AssertionError("the old phone's server did not start");
        }
        content = new MctTestSetup();
        content.configure(app, appManagers);
        return oldPhone;
    }

    /** Stops the old phone's server, if one was started. */
    public void stopOldPhone() throws Exception {
        if (oldPhone != null) {
            oldPhone.pause();
        }
    }

    /** The transfer service of the old phone: the app's service on the old phone's storage. */
    public static class OldPhoneService extends TransferService {
        static Context phone;

        @Override
        public File getDatabasePath(String name) {
            return phone.getDatabasePath(name);
        }

        @Override
        public File getCacheDir() {
            return phone.getCacheDir();
        }
    }

    /**
     * The camera shows the scanner the QR code of this text: its surface is created and it
     * delivers one preview frame (NV21: the luminance plane, then neutral colour).
     */
    public static void showQrCode(QRSurfaceView scanner, String text) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(scanner))
                .getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        scanner.onPreviewFrame(frame, camera);
        camera.release();
    }
}
