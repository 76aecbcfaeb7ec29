/* Stand-in for the afinal library's FinalActivity: only its static view injection is used.
 * initInjectedView fills every @ViewInject field declared on the object's class with the view of
 * that id and wires the named click / item click methods of the object. */
package net.tsz.afinal;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FinalActivity {

    private static final String TAG = "FinalActivity";

    /** Injects the activity's fields from its content view; handlers are methods of the activity. */
    public static void initInjectedView(Activity activity) {
        initInjectedView(activity, activity.getWindow().getDecorView());
    }

    /**
     * Injects the fields of injectedSource (e.g. a fragment) from sourceView; handlers are methods
     * of injectedSource.
     */
    public static void initInjectedView(Object injectedSource, View sourceView) {
        for (Field field : injectedSource.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            try {
                View view = sourceView.findViewById(inject.id());
                field.setAccessible(true);
                field.set(injectedSource, view);
                if (!"".equals(inject.click())) {
                    setClickListener(injectedSource, view, inject.click());
                }
                if (!"".equals(inject.itemClick())) {
                    setItemClickListener(injectedSource, (AdapterView<?>) view, inject.itemClick());
                }
            } catch (Exception e) {
                Log.e(TAG, "cannot inject field " + field.getName(), e);
            }
        }
    }

    private static void setClickListener(final Object handler, View view, final String methodName) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoke(handler, methodName, new Class<?>[] { View.class }, v);
            }
        });
    }

    private static void setItemClickListener(final Object handler, AdapterView<?> view, final String methodName) {
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                invoke(handler, methodName,
                        new Class<?>[] { AdapterView.class, View.class, int.class, long.class },
                        parent, v, position, id);
            }
        });
    }

    /** Calls the named method (of any visibility, declared on the class or a superclass). */
    private static void invoke(Object handler, String methodName, Class<?>[] types, Object... args) {
        Method method = null;
        for (Class<?> c = handler.getClass(); c != null && method == null; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(methodName, types);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        if (method == null) {
            throw new RuntimeException("no method " + methodName + " on " + handler.getClass().getName());
        }
        try {
            method.setAccessible(true);
            method.invoke(handler, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
