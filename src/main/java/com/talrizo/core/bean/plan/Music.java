package com.talrizo.core.bean.plan;

import com.talrizo.core.bean.BaseBean;

/**
 * Declares no fields; it carries only what BaseBean gives.
 */
public class Music extends BaseBean {
}
