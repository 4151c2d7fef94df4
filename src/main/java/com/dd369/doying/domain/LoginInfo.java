package com.dd369.doying.domain;

/**
 * A logged-in member row; the same record as UserInfo.
 */
public class LoginInfo extends UserInfo {
    private static final long serialVersionUID = 1L;
}
