package com.dd369.doying.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoTest {

    /** A customer without a second password reads back from its text form. */
    @Test
    public void parseReadsBackAnEmptyPwd2() {
        CustomerInfo c = CustomerInfo.parse(new CustomerInfo("test01", "100001", "1", "0", "").toString());
        assertEquals("100001", c.getDuoduoId());
        assertEquals("", c.getPwd2());
    }
}
