/*
 * Requests SNS statistics for one program through "/getProgramStat".
 */
package com.talrizo.core.net.sns.program;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.sns.SnsBaseRequest;

import java.util.Set;

public class GetProgramStatRequest extends SnsBaseRequest {
    private int programId;

    public GetProgramStatRequest(Context context, int programId) {
        super(context);
        this.programId = programId;
    }

    @Override
    public String getPath() {
        return "/getProgramStat";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // The id is a primitive, so "program_id" is always sent, as "0" when the caller passed 0.
        KeyValue kv = new KeyValue("program_id", "" + programId);
        params.add(kv);
    }
}
