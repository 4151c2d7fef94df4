/*
 * Reshapes flat order and set-meal lists into nested structures. dataTran takes the rows whose
 * PRO_TYPE is "1" out of the list and groups them by TC_ID2. It then attaches each group to the
 * row of PRO_TYPE "2" whose ID equals that key. dataTran2 turns a comma-separated product-id
 * string into groups of up to two beans each. Both methods are static and synchronized on the
 * class, so they never run at the same time, although they share no state.
 */
package com.dd369.doying.bsj.food.foodsystem.util;

import com.dd369.doying.domain.FoodOrderBean;
import com.dd369.doying.domain.TaoCanBean;
import com.dd369.doying.domain.TaoCanBeanS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 数据结构转化
 *
 */
public class DataUtil {

    /**
     * Returns a new list holding every row that is not type "1", in input order. For example,
     * A(type "2", ID "7"), B(type "1", TC_ID2 "7") and C(type "1", TC_ID2 "9") give [A] with
     * A.tcList = [B]. C is not returned because no row has ID "9".
     */
    public synchronized static ArrayList<FoodOrderBean> dataTran(ArrayList<FoodOrderBean> rooList){
        ArrayList<FoodOrderBean> rtList = new ArrayList<FoodOrderBean>();
        HashMap<String,ArrayList<FoodOrderBean>> hashMap = new HashMap<String,ArrayList<FoodOrderBean>>();
        for(FoodOrderBean bean : rooList){
            String protype = bean.PRO_TYPE;
            String tcId2 = bean.TC_ID2;
            // PRO_TYPE is trimmed here, so " 1 " counts as a child row, but the parent test below
            // compares with "2" untrimmed.
            if(protype == null || !"1".equals(protype.trim())){
                rtList.add(bean);
            }else{
                // Rows sharing a TC_ID2 stay in input order in one list. A null TC_ID2 is a valid
                // HashMap key, so such rows form one group.
                if(hashMap.containsKey(tcId2)){
                    ArrayList<FoodOrderBean> list = hashMap.get(tcId2);
                    list.add(bean);
                    continue;
                }
                ArrayList<FoodOrderBean> newList = new ArrayList<FoodOrderBean>();
                newList.add(bean);
                hashMap.put(tcId2,newList);
            }
        }
        int size = hashMap.size();
        if(size > 0){
            for(FoodOrderBean bean : rtList){
                String pro_type = bean.PRO_TYPE;
                // Only rows whose PRO_TYPE is exactly "2" receive a group. A parent with no
                // matching group keeps whatever tcList it already had.
                if("2".equals(pro_type)){
                    String id = bean.ID;
                    if(hashMap.containsKey(id))
                        bean.tcList = hashMap.get(id);
                }
            }
        }
        return rtList;
    }

    /**
     * Returns null for a null or empty list or a blank id string. If two beans share a PRODUCT_ID,
     * the later one wins in the map.
     */
    public synchronized static ArrayList<TaoCanBeanS> dataTran2(ArrayList<TaoCanBean> rooList,String split){
        if(rooList == null || rooList.size() <=0 || split ==null || "".equals(split.trim()))
            return null;
        HashMap<String,TaoCanBean> map = new HashMap<String,TaoCanBean>();
        ArrayList<TaoCanBeanS> tcsList = new ArrayList<TaoCanBeanS>();
        Iterator<TaoCanBean> iter = rooList.iterator();
        while(iter.hasNext()){
            TaoCanBean bean = iter.next();
            String pid = bean.PRODUCT_ID;
            map.put(pid,bean);
        }
        String[] strings = split.split(",");
        int length = strings.length;
        // This first instance is replaced at i = 0 before it is used and never reaches the result.
        TaoCanBeanS tcs = new TaoCanBeanS();
        for(int i=0;i<length;i++){
            // Each group takes the ids at positions 2k and 2k+1, so "a,b,c" gives [a,b] and [c].
            // An id with no matching bean leaves its group short or empty rather than shifting the
            // pairing.
            if(i % 2 == 0){
                tcs = new TaoCanBeanS();
                tcsList.add(tcs);
            }
            String pid = strings[i].trim();
            TaoCanBean tc = map.get(pid);
            if (tc != null)
                tcs.taoCanBeens.add(tc);
        }
        return tcsList;
    }

}
