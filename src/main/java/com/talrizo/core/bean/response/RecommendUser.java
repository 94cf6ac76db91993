package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

/**
 * Named by the code, which keeps and passes it on without reading any of its fields.
 */
public class RecommendUser extends BaseBean {
}
