/*
 * Serializable area record. The no-argument constructor leaves every field zero or null. The full
 * constructor takes id, area, name, slug, district, type and city, which differs from the field
 * order.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class AreaInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public long area;
    public int city;
    public long district;
    public long id;
    public String name;
    public String slug;
    public long type;

    public AreaInfo() {
    }

    public AreaInfo(long id, long area, String name, String slug, long district, long type, int city) {
        this.id = id;
        this.city = city;
        this.name = name;
        this.slug = slug;
        this.area = area;
        this.district = district;
        this.type = type;
    }
}
