package com.dd369.doying.domain;

/** A dish row of the restaurant channel's menus, the same record as HomegridInfo. */
public class WuwanshiInfo extends HomegridInfo {
    private static final long serialVersionUID = 1L;
}
