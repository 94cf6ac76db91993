package com.prilenor.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.prilenor.tv.R;
import com.prilenor.tv.module.exit.ExitAppActivity;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.bean.UserRoles;
import com.talrizo.core.config.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    @Test
    public void theCustomerServiceDialogShowsTheServiceQrAndOpensTheCheckTool() {
        ExitAppActivity screen = Robolectric.buildActivity(ExitAppActivity.class).setup().get();
        Navigator.showCustomerServiceDialog(screen);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The casts fail unless the QR view holds a BitmapDrawable, and that drawable's bitmap
        // must not be null.
        assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qr_image)).getDrawable()).getBitmap());
        dialog.findViewById(R.id.test_tool).performClick();
        assertEquals("com.talrizo.tool.check.ToolVideoCheckActivity2",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAnswerThatTheTokenIsInvalidLogsTheUserOut() throws Exception {
        BackendServer backend = BackendServer.start(BackendServer.configuredPort());
        try {
            Robolectric.buildActivity(ExitAppActivity.class).setup();
            UserRoles user = new UserRoles();
            user.setId(10001);
            UserSession.getInstance().setCurrentUser(user);
            // The backend answers this token as invalid, and that answer must sign the user out.
            UserSession.getInstance().setToken("tk-expired");
            assertTrue(UserSession.getInstance().isLoggedIn());

            UserSession.getInstance().fetchUserInfo(screenContext(), null);
            // Polls at most 50 times, 100 ms apart (about 5 s), idling the main looper each time
            // so the reply's callback can run.
            for (int i = 0; i < 50 && UserSession.getInstance().isLoggedIn(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertFalse(UserSession.getInstance().isLoggedIn());
        } finally {
            backend.stop();
        }
    }

    private static android.content.Context screenContext() {
        return com.talrizo.core.app.AppManager.getInstance().getAppContext();
    }
}
