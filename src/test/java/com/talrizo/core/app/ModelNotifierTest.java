package com.talrizo.core.app;

import android.os.Looper;

import com.talrizo.core.bean.response.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModelNotifierTest {

    @Test
    public void pageModelNotificationsReachThePage() {
        TestPageActivity page = Robolectric.buildActivity(TestPageActivity.class).setup().get();

        page.pageData.notifyModelUpdate();
        // Both overloads reach onDataReady once each. Delivery goes through the main looper, so it
        // must be idled before dataReady is read.
        page.pageData.notifyModelUpdate(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, page.dataReady);

        BaseResponse error = new BaseResponse(BaseResponse.STATUS_FAIL);
        error.setMessage("no such program");
        // A response error is shown to the user as a toast carrying the response message.
        page.pageData.notifyModelResponseError(error);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no such program", ShadowToast.getTextOfLatestToast());
    }
}
