/*
 * Base for the server responses: it holds a string status code and message, optional medals, and a
 * point description that is also parsed into a PointBean. Instance and static helpers compare the
 * status with the STATUS_ constants. hasMore decides paging from an explicit last flag or, failing
 * that, from the size of the returned page. Subclasses add their own payload fields.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.Medal;
import com.talrizo.core.bean.PointBean;
import com.talrizo.core.util.JsonUtils;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class BaseResponse extends BaseBean {
    public static final String STATUS_FAIL = "0";
    public static final String STATUS_INVAILD_TOKEN = "-999";
    public static final String STATUS_REJECT = "-10000";
    public static final String STATUS_SUCCESS = "1";
    private Boolean last;
    private List<Medal> medals;
    private PointBean pointBean;
    private String pointDesc;
    protected String status;
    private String message;

    public BaseResponse(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @JsonIgnore
    public boolean isSuccess() {
        // Exact string match against "1"; a null status gives false.
        return STATUS_SUCCESS.equals(this.status);
    }

    public BaseResponse() {
    }

    public Boolean isLast() {
        return this.last;
    }

    public void setLast(Boolean last) {
        this.last = last;
    }

    public String getPointDesc() {
        return this.pointDesc;
    }

    public void setPointDesc(String pointDesc) {
        this.pointDesc = pointDesc;
        // The raw string is kept even when parsing fails; any exception is swallowed, and
        // pointBean then keeps its previous value.
        try {
            this.pointBean = JsonUtils.fromJson(pointDesc, PointBean.class);
        } catch (Exception e) {
        }
    }

    public List<Medal> getMedals() {
        return this.medals;
    }

    public void setMedals(List<Medal> medals) {
        this.medals = medals;
    }

    /**
     * Not serialized; it is only filled through setPointDesc.
     */
    @JsonIgnore
    public PointBean getPointBean() {
        return this.pointBean;
    }

    public static boolean isTokenInvaild(BaseResponse response) {
        // True only for a non-null response whose status equals "-999".
        if (response == null || response.getStatus() == null || !response.getStatus().equals(STATUS_INVAILD_TOKEN)) {
            return false;
        }
        return true;
    }

    public static boolean isSuccess(BaseResponse response) {
        if (response != null && response.isSuccess()) {
            return true;
        }
        return false;
    }

    public static boolean isReject(BaseResponse response) {
        return response != null && STATUS_REJECT.equals(response.getStatus());
    }

    /**
     * An explicit last flag wins: last=false gives true and last=true gives false. Otherwise a
     * page of 20 with pageSize 20 gives true, a page of 15 gives false, and both null gives false.
     */
    public static boolean hasMore(Boolean last, List list, int pageSize) {
        boolean result = true;
        if (last != null) {
            // XOR with true negates last.
            result = true ^ last.booleanValue();
        } else if (list != null) {
            if (list.size() >= pageSize) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
}
