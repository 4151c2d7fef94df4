package com.dd369.doying.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin of Chinese text.
 */
public class PingYinUtil {

    /**
     * The first letter of each Chinese character's pinyin, other characters as they are;
     * e.g. "广州" gives "gz" and "guangzhou" stays "guangzhou".
     */
    public static String converterToFirstSpell(String chines) {
        StringBuilder sb = new StringBuilder();
        for (char c : chines.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
        }
        return sb.toString();
    }
}
