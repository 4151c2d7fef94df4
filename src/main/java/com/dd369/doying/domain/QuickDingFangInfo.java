/*
 * Carries STATE and MESSAGE with three independent lists, root1, root2 and root3. Each list has
 * its own QuickDingFangRoot record type and is created empty, so one instance can have any subset
 * of them filled.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class QuickDingFangInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public ArrayList<QuickDingFangRoot1Info> root1 = new ArrayList<>();
    public ArrayList<QuickDingFangRoot2Info> root2 = new ArrayList<>();
    public ArrayList<QuickDingFangRoot3Info> root3 = new ArrayList<>();
}
