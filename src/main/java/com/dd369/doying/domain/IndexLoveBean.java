/*
 * Item shown in the index page's list, with shop, place, price, DYB and picture fields, all as
 * strings.
 */
package com.dd369.doying.domain;

public class IndexLoveBean  extends BaseModel{
    private static final long serialVersionUID = 1L;
    public String ADDRESS;
	public String AREA;
	public String A_PRICE;
	public String CASH;
	public String CITY;
	public String DUODUO_ID;
	public String DYB;
	public String ID;
	public String NAME;
	public String PIC;
	public String PROVINCE;
	public String RN;
	public String SHOP_ID;
	public String SHOP_TITLE;
	public String TYPES;
	public String VIP_PRICE;
}
