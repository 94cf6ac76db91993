package com.letv.tvos.intermodal.login.model;

/**
 * The LeTV user a login signed in. The callers read none of its data.
 */
public class UserInfo {
}
