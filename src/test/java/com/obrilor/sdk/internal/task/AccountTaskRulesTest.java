package com.obrilor.sdk.internal.task;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.model.request.PayOrderRequest;
import com.obrilor.sdk.internal.model.request.PhoneRequest;
import com.obrilor.sdk.internal.model.response.PayOrderResult;
import com.obrilor.sdk.internal.model.response.PhoneStateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTaskRulesTest {

    private static class Recorder<T> implements ResponseCallback<T> {
        T result;
        int code;
        List<Integer> codes = new ArrayList<>();

        @Override
        public void onSuccess(T result) {
            this.result = result;
        }

        @Override
        public void onFailure(int errorCode, String message) {
            code = errorCode;
            codes.add(errorCode);
        }
    }

    private static JSONObject reply(String json) {
        return JSONObject.parseObject(json);
    }

    @Test
    public void registeredCheckMapsTheServerCodesToPhoneStates() {
        int[][] cases = {{439, 2}, {608, 3}, {200, 1}};
        for (int[] c : cases) {
            Recorder<PhoneStateResponse> recorder = new Recorder<>();
            RegisteredCheckTask task = new RegisteredCheckTask(RuntimeEnvironment.getApplication(), "k", recorder);
            assertTrue(task.handleResponse(reply("{\"retCode\":" + c[0] + "}")));
            assertEquals(c[1], recorder.result.getState());
        }
        // any other code is left to the base task, which reports retCode and retMsg
        RegisteredCheckTask task = new RegisteredCheckTask(RuntimeEnvironment.getApplication(), "k", new Recorder<>());
        assertFalse(task.handleResponse(reply("{\"retCode\":500,\"retMsg\":\"busy\"}")));
    }

    @Test
    public void payOrderReplyAndBadParametersAreReported() {
        Recorder<PayOrderResult> recorder = new Recorder<>();
        PayOrderTask task = new PayOrderTask(RuntimeEnvironment.getApplication(), "k", recorder);
        task.param = new PayOrderRequest(null, "T1", 1, new BigDecimal("19.9"), "51", "month", "7", "1", "", "");
        assertTrue(task.handleResponse(reply("{\"retCode\":200,\"data\":\"{\\\"order_code\\\":\\\"O9\\\",\\\"pay_url\\\":\\\"weixin://pay/O9\\\"}\"}")));
        PayOrderResult.PayOrderInfo info = recorder.result.getOrderInfo();
        assertEquals("51", info.payGatewayId);
        assertEquals("O9", info.orderCode);
        assertEquals("weixin://pay/O9", info.payUrl);

        Recorder<PayOrderResult> noData = new Recorder<>();
        PayOrderTask empty = new PayOrderTask(RuntimeEnvironment.getApplication(), "k", noData);
        assertTrue(empty.handleResponse(reply("{\"retCode\":200}")));
        assertEquals(-1002, noData.code);

        // a request of the wrong kind is refused before anything is sent
        Recorder<PayOrderResult> wrong = new Recorder<>();
        new PayOrderTask(RuntimeEnvironment.getApplication(), "k", wrong).runTask(new PhoneRequest("13800000000"));
        assertEquals(-1005, wrong.code);

        // an account with nothing cached is refused before anything is sent, with one failure
        Recorder<PayOrderResult> unknown = new Recorder<>();
        new PayOrderTask(RuntimeEnvironment.getApplication(), "k", unknown)
                .runTask(new PayOrderRequest("nobody", "T2", 1, new BigDecimal("19.9"), "51", "month", "7", "1", "", ""));
        assertEquals("[-1000]", unknown.codes.toString());
    }
}
