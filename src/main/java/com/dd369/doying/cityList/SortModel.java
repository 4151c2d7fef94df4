package com.dd369.doying.cityList;

/**
 * A name with its pinyin, ordered by PinyinComparator.
 */
public class SortModel {
    private String name;
    private String pinyin;

    public SortModel(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
