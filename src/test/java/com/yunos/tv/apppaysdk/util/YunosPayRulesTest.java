package com.yunos.tv.apppaysdk.util;

import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class YunosPayRulesTest {

    @Test
    public void serverReturnCodesAndOrderStatesMapToWhatTheAppSees() {
        assertEquals(BusinessError.VERIFY_SIGN_ERROR, ErrorMapper.toBusinessError(ErrorMapper.mapRemoteCode("10002")));
        assertEquals(BusinessError.INVALID_APP_KEY, ErrorMapper.toBusinessError(ErrorMapper.mapRemoteCode("29")));
        // A code with no mapping and a null code both fall to UNKNOWN_ERROR.
        assertEquals(BusinessError.UNKNOWN_ERROR, ErrorMapper.toBusinessError(ErrorMapper.mapRemoteCode("77")));
        assertEquals(BusinessError.UNKNOWN_ERROR, ErrorMapper.toBusinessError(ErrorMapper.mapRemoteCode(null)));

        assertEquals(OrderPayStatus.PAID, ErrorMapper.toOrderStatus(OrderPayStatus.PAID.orderStatus));
        // An empty status gives UNKNOWN and not an exception.
        assertEquals(OrderPayStatus.UNKNOWN, ErrorMapper.toOrderStatus(""));
    }

    @Test
    public void signsTheSortedNonBlankParameters() {
        Map<String, String> params = new HashMap<>();
        // The keys are put out of order to show they are sorted before signing.
        params.put("b", "2");
        params.put("a", "1");
        // A value of only whitespace counts as blank and is left out of the signature.
        params.put("c", " ");

        // md5: the key on both sides of a1b2; upper-case hex
        assertEquals("8BA5EDC54B197315CF6B62DFECCB2184", SignUtil.sign(params, "K", "md5"));
        assertEquals("52AA0189FC9800E510AC1A83B36B5646BBD93AA8B43C3BE7234214CFC0E58BC8",
                SignUtil.sign(params, "K", "hmac-sha256"));
    }
}
