/*
 * Holds the status and error code taken from a JSON payment reply, and renders them back as JSON.
 * setBaseResult fills both fields from the reply, and toString serialises whatever the fields
 * currently hold.
 */
package com.lenovo.leos.pay;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePaymentModel {
    private static final String TAG = "PK_LEPAYMENT";
    private String status;
    private String error_code;

    /**
     * Only keys that are present overwrite a field, so a reply that lacks "res_code" or "status"
     * keeps the earlier value of that field. Input that cannot be parsed as JSON sets the fixed
     * pair "PAY_9999" and "F" instead.
     */
    public void setBaseResult(String resultdata) {
        try {
            JSONObject jObject = new JSONObject(resultdata);
            if (jObject.has("res_code")) {
                this.setError_code(jObject.getString("res_code"));
            }
            if (jObject.has("status")) {
                this.setStatus(jObject.getString("status"));
            }
        } catch (JSONException e) {
        		this.setError_code("PAY_9999");
            this.setStatus("F");
            Log.e(TAG, "json to object BasePaymentModel. json:"+resultdata);
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    @Override
    public String toString() {
        // If building the object throws, "{}" is returned. A field that is still null is left out,
        // because JSONObject.put with a null value removes the key.
        String result = "{}";
        try {
            JSONObject jsonObject = new JSONObject();

            // The code is written under "error_code", not under the "res_code" key that
            // setBaseResult reads.
            jsonObject.put("error_code", getError_code());
            jsonObject.put("status", getStatus());

            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
