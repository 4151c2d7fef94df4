package com.dd369.doying.interfaces;

/**
 * Callbacks of a number picker over the local dish basket: updata is told 1 for minus and 2 for
 * plus and writes the new count; insert, delect and query are the basket's other operations.
 */
public interface DBInterfaces {
    void updata(int tag);

    void insert();

    void delect();

    void query();
}
