package com.talrizo.core.data;

import com.talrizo.core.bean.BaseBean;

/**
 * The last login, kept as JSON in StoneCache under KETST_O_LOGIN_RECORD (AccountManager). No
 * field of it is read or written in this code.
 */
public class LoginRecord extends BaseBean {
}
