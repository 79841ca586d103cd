// Stand-in for xUtils 2's ViewUtils: sets @ViewInject fields by findViewById and makes the views
// named by @OnClick call their method (with the clicked view, or with no argument), by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Injects the fields and methods declared by handler's class and its app superclasses. */
    public static void inject(final Object handler, View view) {
        for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject inject = f.getAnnotation(ViewInject.class);
                if (inject != null) {
                    f.setAccessible(true);
                    try {
                        f.set(handler, view.findViewById(inject.value()));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick onClick = m.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                m.setAccessible(true);
                for (int id : onClick.value()) {
                    View v = view.findViewById(id);
                    if (v != null) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clicked) {
                                try {
                                    if (m.getParameterTypes().length == 0) {
                                        m.invoke(handler);
                                    } else {
                                        m.invoke(handler, clicked);
                                    }
                                } catch (InvocationTargetException e) {
                                    throw e.getCause() instanceof RuntimeException
                                            ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                                } catch (IllegalAccessException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
