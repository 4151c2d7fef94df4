/*
 * Serializable city record with public fields. The no-argument constructor leaves every field at
 * its default, while the two-argument one sets only name and pinyin.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class City implements Serializable {
    private static final long serialVersionUID = 1L;
    public String divisionStr;
    public int id;
    public boolean isOpen;
    public double lat;
    public double lng;
    public String name;
    public String pinyin;
    public String rank;

    public City() {
    }

    public City(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }
}
