// Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils): sets each @ViewInject field of the
// handler to the view with that id found in the given activity or view.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View view) {
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            // A view not found here leaves the field alone, so a holder can be injected
            // from several views (header, footer) in turn.
            View found = view.findViewById(inject.value());
            if (found != null) {
                field.setAccessible(true);
                try {
                    field.set(handler, found);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
