// Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK (an update service; not
// served): finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setDeltaUpdate(boolean deltaUpdate) {
    }

    public static void update(Context context) {
    }
}
