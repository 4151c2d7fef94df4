/*
 * Orders SortModel items by their pinyin string, with "@" before every other key, "#" after every
 * other key, and String.compareTo for the rest.
 */
package com.dd369.doying.cityList;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		// Equal keys tie first, so "@" vs "#" gives -1 and "#" vs "@" gives 1; a null pinyin
		// throws NullPointerException.
		if (o1.getPinyin().equals(o2.getPinyin())) {
			return 0;
		} else if (o1.getPinyin().equals("@")  
                || o2.getPinyin().equals("#")) {  
            return -1;  
        } else if (o1.getPinyin().equals("#")  
                || o2.getPinyin().equals("@")) {  
            return 1;  
        } else {  
            return o1.getPinyin().compareTo(o2.getPinyin());  
        }  
		
	}

}
