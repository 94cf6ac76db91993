package com.prilenor.tv.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;

import com.prilenor.tv.R;
import com.prilenor.tv.module.billing.pay.YogaPaymemberActivity;
import com.prilenor.tv.module.exit.ExitAppActivity;
import com.talrizo.core.bean.Advertisement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The landing of an advert: an app to download after a confirmation, else a link of the app. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNavigatorTest {

    @Test
    public void anApkLandingIsDownloadedOnlyAfterConfirmAndALinkIsRouted() {
        ExitAppActivity screen = Robolectric.buildActivity(ExitAppActivity.class).setup().get();
        // Robolectric's shadow counts the requests enqueued on this DownloadManager.
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);

        Advertisement app = new Advertisement();
        app.setTitle("Yoga mat shop");
        app.setLandingUrl("http://127.0.0.1:18080/apps/shop.apk");
        ActivityNavigator.confirmAndDownload(screen, app, null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // An .apk landing only shows a dialog. Nothing is enqueued until confirm is clicked.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        confirm.findViewById(R.id.confirm_btn).performClick();
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());

        Advertisement member = new Advertisement();
        member.setLandingUrl("rf://local/paymember");
        ActivityNavigator.confirmAndDownload(screen, member, null);
        assertEquals(YogaPaymemberActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
