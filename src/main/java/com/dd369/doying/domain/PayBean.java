/*
 * Holds an order id and name with a count, an integer unit price and a payment way.
 */
package com.dd369.doying.domain;

public class PayBean extends BaseModel{

    private static final long serialVersionUID = 1L;
    
    public String order_id;
    public String order_name;
    public int count;
    public int unit_price;
    /**
     * payWay starts as 111 unless a caller sets it.
     */
    public int payWay=111;
}
