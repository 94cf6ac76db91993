package tv.huan.ad.sdk;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import tv.huan.ad.util.StorageUtils;
import tv.huan.ad.view.AppStartADListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HuanADTest {

    private Context context;
    private final AppStartADListener listener = new AppStartADListener() {
        public void onClickButton() {
        }

        public void onTimeFinish() {
        }

        public void onLoadFailure() {
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // as MainApplication does for Huan builds
        HuanAD.getInstance().init("Brand", "Model X", "001122334455", context);
        HuanAD.getInstance().setFormalServer(true);
    }

    @Test
    public void splashGetsNoHuanAdWithoutStoredMaterial() {
        assertNull(HuanAD.getInstance().getAppStartADView("POS", "APP", listener, true));
    }

    @Test
    public void theTokenTheHostSetsIsTheOneTheSdkGivesBack() {
        HuanAD.getInstance().setToken("tk-huan-7");
        assertEquals("tk-huan-7", HuanAD.getInstance().getToken());
    }

    @Test
    public void storedMaterialGivesAViewWhileItsShowTimeLastsAndIsDeletedAtZero() throws Exception {
        // the material folder is named after the ad position the splash asks for
        assertNull(HuanAD.getInstance().getAppStartADView("POS", "APP", listener, true));
        String dir = StorageUtils.getDir(context, "I");
        new File(dir).mkdirs();
        new FileOutputStream(new File(dir, "a.jpg")).close();

        HuanAD.getInstance().setAppStartADTime(5);
        assertNotNull(HuanAD.getInstance().getAppStartADView("POS", "APP", listener, true));

        HuanAD.getInstance().setAppStartADTime(0);
        assertNull(HuanAD.getInstance().getAppStartADView("POS", "APP", listener, true));
        assertFalse(StorageUtils.hasADLocalmaterial(context, "I"));
        assertTrue(HuanAD.getInstance().getAppStartADTime() == 0);
    }
}
