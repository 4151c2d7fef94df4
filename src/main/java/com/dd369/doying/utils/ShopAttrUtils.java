package com.dd369.doying.utils;

import com.dd369.doying.domain.AtrrBean;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.MulAttrBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A product's attributes. ATTR is "name:v1,v2;name2:v3" (see Utils.attrinfo); a choice is
 * written back as "name:v1;name2:v3".
 */
public class ShopAttrUtils {

    /** Every attribute with its values, in ATTR's order; empty when ATTR can't be read. */
    public static ArrayList<AtrrBean> getALLAttr(String attr) {
        ArrayList<AtrrBean> list = new ArrayList<AtrrBean>();
        try {
            for (Map.Entry<String, String[]> entry : Utils.attrinfo(attr.trim()).entrySet()) {
                AtrrBean bean = new AtrrBean();
                bean.NAME = entry.getKey();
                for (String value : entry.getValue()) {
                    bean.VALUE.add(mulAttr(value));
                }
                list.add(bean);
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    /** The first value of each attribute, chosen by default; null when ATTR can't be read. */
    public static Map<String, MulAttrBean> getdefAttr(String attr) {
        try {
            Map<String, MulAttrBean> map = new LinkedHashMap<String, MulAttrBean>();
            for (Map.Entry<String, String[]> entry : Utils.attrinfo(attr.trim()).entrySet()) {
                map.put(entry.getKey(), mulAttr(entry.getValue()[0]));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    private static MulAttrBean mulAttr(String name) {
        MulAttrBean bean = new MulAttrBean();
        bean.NAME = name.trim();
        return bean;
    }

    public static Map<String, MulAttrBean> sortByKey(Map<String, MulAttrBean> map) {
        return new TreeMap<String, MulAttrBean>(map);
    }

    public static Map<String, String> sortsByKey(Map<String, String> map) {
        return new TreeMap<String, String>(map);
    }

    /** The chosen values as "name:value;name2:value2". */
    public static String getCheckAttr(Map<String, MulAttrBean> map) {
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (Map.Entry<String, MulAttrBean> entry : map.entrySet()) {
            names.put(entry.getKey(), entry.getValue().NAME);
        }
        return getStringBuffer(names);
    }

    /** "name:value;name2:value2", or "" for no choice. */
    public static String getStringBuffer(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(entry.getKey().trim()).append(":").append(entry.getValue().trim());
        }
        return sb.toString();
    }

    /**
     * One cart line of the order message, as the account screens write it:
     * "pid_attr,num'" for cash products, "pid_attr;paytype,num'" otherwise, and
     * "pid_paytype,num'" without attributes.
     */
    public static String productMsg(CartGInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append(info.pro_id).append("_");
        String t = info.pro_types;
        String cplx = "";
        if ("1".equals(t)) {
            cplx = "多赢宝";
        } else if ("2".equals(t)) {
            cplx = "多赢宝A1";
        } else if ("3".equals(t)) {
            cplx = "多赢宝A2";
        } else if ("4".equals(t)) {
            cplx = "多赢宝E";
        }
        if (info.attr != null && !"".equals(info.attr)) {
            sb.append(info.attr);
            if ("0".equals(t)) {
                sb.append(",").append(info.num);
            } else {
                sb.append(";").append(cplx).append(",").append(info.num);
            }
        } else {
            sb.append(cplx).append(",").append(info.num);
        }
        sb.append("'");
        return sb.toString();
    }
}
