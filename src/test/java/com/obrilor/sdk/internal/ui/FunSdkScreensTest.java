package com.obrilor.sdk.internal.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.obrilor.sdk.account.R;
import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.PayOrderData;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.internal.SdkListenerHolder;
import com.obrilor.sdk.internal.task.AccountTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Fun SDK's screens against its sign-in and billing servers, which do not answer here.
 */
@RunWith(RobolectricTestRunner.class)
public class FunSdkScreensTest {

    /**
     * AsyncTask work waits here until settle() runs it, so each test chooses when background
     * requests and their results happen.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The task manager is a singleton and needs the test application before any screen starts
        // a task.
        AccountTaskManager.getInstance().setContext(app);
        // This must come before an activity is built, so that the activity's tasks queue on the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        // Drops queued tasks so none of them run into the next test.
        executor.shutdownNow();
    }

    /**
     * Runs the background work first, then idles the main looper, so results that finished tasks
     * post to the main thread are delivered.
     */
    private void settle() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginScreenShowsTheRefusedSignIn() {
        // An array so the anonymous callback can write to it. 0 means onLoginFailed was never
        // called.
        final int[] failure = {0};
        SdkListenerHolder.INSTANCE.setLoginListener(new IFunLoginCallback() {
            @Override
            public void onLoginSuccess(GameAccount account) {
            }

            @Override
            public void onLoginFailed(int code, String message) {
                failure[0] = code;
            }

            @Override
            public void onLoginCancel(int code) {
            }
        });
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class,
                new Intent(app, BaseActivity.class).putExtra("op", "login")).setup().get();

        ((EditText) activity.findViewById(R.id.edittext_username)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.edittext_password)).setText("secret12");
        activity.findViewById(R.id.login).performClick();
        settle();

        // no reply from the sign-in server
        assertEquals(-1002, failure[0]);
        assertEquals(app.getString(R.string.toast_login_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerKeypadTakesElevenDigitsAndKeepsTheGateClosedWithoutACheck() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class,
                new Intent(app, BaseActivity.class).putExtra("op", "login")).setup().get();
        activity.findViewById(R.id.register).performClick();
        settle();

        int[] keys = {R.id.digital_1, R.id.digital_3, R.id.digital_8, R.id.digital_0};
        // Twelve presses: 1, 3, 8, then nine 0s. The field keeps eleven digits, so the twelfth
        // press must be dropped.
        for (int i = 0; i < 12; i++) {
            activity.findViewById(keys[Math.min(i, 3)]).performClick();
        }
        assertEquals("13800000000", ((EditText) activity.findViewById(R.id.edittext_1)).getText().toString());

        // the registration check got no answer, so the code cannot be requested
        settle();
        activity.findViewById(R.id.button_1).performClick();
        assertEquals(app.getString(R.string.tips_phone_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrPayScreenReportsTheFailedOrderAndTheCancel() {
        // result[0] keeps the first failure code. result[1] starts at -1, so a cancel reported
        // with code 0 is told apart from no cancel at all.
        final int[] result = {0, -1};
        PayOrderData order = new PayOrderData(null, "T100", "1", "19.90", "Yoga month", "7", 1, "", "");
        SdkListenerHolder.INSTANCE.setPayOrder(order, new IFunPayOrderCallback() {
            @Override
            public void onPayOrderSuccess(String orderInfo) {
            }

            @Override
            public void onPayOrderFailed(int code, String message) {
                // Only the first failure code is kept; later failures cannot overwrite it.
                if (result[0] == 0) {
                    result[0] = code;
                }
            }

            @Override
            public void onPayOrderCancel(int code) {
                result[1] = code;
            }
        });
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class,
                new Intent(app, BaseActivity.class).putExtra("op", "pay").putExtra("data", order)).setup().get();
        settle();

        // no cached account: no gateway list, the error view offers a reload
        assertEquals(-1000, result[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reload).getVisibility());

        // BACK opens an exit confirmation. Confirming it must finish the activity and report a
        // cancel with code 0.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, result[1]);
    }
}
