package com.talrizo.core.bean;

/**
 * Named by the code, which keeps and passes it on without reading any of its fields.
 */
public class RecommendFactor extends BaseBean {
}
