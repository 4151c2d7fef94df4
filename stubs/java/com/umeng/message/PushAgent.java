// Stand-in for com.umeng.message.PushAgent of the Umeng push SDK (a push service; not served): one
// agent that remembers whether push is enabled and receives no messages.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;
    private boolean enabled;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onAppStart() {
    }
}
