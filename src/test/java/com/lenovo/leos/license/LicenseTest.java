package com.lenovo.leos.license;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Base64;

import com.lenovo.device.DeviceProviders;
import com.lenovo.leos.push.PsPushUserData;
import com.prilenor.tv.server.BackendServer;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void theLicenceServerRefusesAndTheCheckFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device id has to be readable, and the licence is tied to it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // A fresh RSA key that has signed nothing, so no licence can verify against it.
        String publicKey = Base64.encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        // the TV's push settings name this machine as the Lenovo store server
        Robolectric.setupContentProvider(DeviceProviders.PushSetting.class, DeviceProviders.PushSetting.AUTHORITY);
        BackendServer backend = BackendServer.start(BackendServer.configuredPort());
        Time now = new Time();
        now.setToNow();
        // The store address is valid for an hour from now. The time is in seconds, the TTL is
        // 3600.
        PsPushUserData.setValue(activity, PsPushUserData.SID_URL, "rapp001url", "http://127.0.0.1:" + backend.getPort() + "/");
        PsPushUserData.setValue(activity, PsPushUserData.SID_URL, "rapp001time", String.valueOf(now.toMillis(false) / 1000));
        PsPushUserData.setValue(activity, PsPushUserData.SID_URL, "rapp001ttl", "3600");
        // The licence file is named after the package with '.' replaced by '_', so a.b gives
        // a_b.lic.
        File lic = new File(activity.getFilesDir(), activity.getPackageName().replace(".", "_") + ".lic");
        final List<Boolean> results = new ArrayList<>();
        License.VerifyCallback callback = new License.VerifyCallback() {
            @Override
            public void onResult(boolean success, String message) {
                results.add(success);
            }
        };
        try {
            License.verifyLicense(activity, publicKey, activity.getPackageName(), 1, true, callback);
            // The callback has already run, with false, when verifyLicense returns.
            assertEquals("[false]", results.toString());
            // Up to 500 rounds of a 20 ms sleep plus 200 ms of looper time for the refusal toast.
            for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            }
            assertNotNull(ShadowToast.getLatestToast()); // the server's refusal is told to the user
            // A refused check writes no licence file.
            assertFalse(lic.exists());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            backend.stop();
        }

        // a licence file that is not signed for this device does not pass either
        FileWriter writer = new FileWriter(lic);
        // The file holds only the Base64 device id, with no signature for the key.
        writer.write(Base64.encodeToString("860000000000001".getBytes(), Base64.NO_WRAP));
        writer.close();
        License.verifyLicense(activity, publicKey, activity.getPackageName(), 1, true, callback);
        assertEquals("[false, false]", results.toString());
        // This License class judges the same file by itself and refuses it too.
        assertFalse(com.lenovo.leos.security.License.verifyLicense(activity, publicKey));
    }
}
