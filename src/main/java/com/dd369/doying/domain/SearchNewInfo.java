/*
 * Pairs name and pinyin strings with an int _id that defaults to 0.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SearchNewInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int _id;
    public String name;
    public String pinyin;
}
