package com.evdavan.sdk.util;

import android.content.Context;
import android.view.View;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.annotation.ViewMappingLimit;

import java.lang.reflect.Field;

/**
 * Fills the @ViewMapping fields of an object with the views of a layout, looked up by resource
 * name in the app's package. A field whose view is not in the layout stays as it was.
 */
public class ViewInjector {

    private static final String TAG = "ViewInjector";

    /**
     * Fills the fields of the object's own class, and of its superclasses up to one marked
     * @ViewMappingLimit.
     */
    public static void inject(Object target, View root) {
        inject(target, root, 1);
    }

    /**
     * Fills the fields of reflectLayer classes, counted from the object's own class upward, and
     * at least up to a superclass marked @ViewMappingLimit.
     */
    public static void inject(Object target, View root, int reflectLayer) {
        int layer = 0;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            layer++;
            if (c.isAnnotationPresent(ViewMappingLimit.class)) {
                reflectLayer = Math.max(reflectLayer, layer);
            }
        }
        Context context = root.getContext();
        Class<?> c = target.getClass();
        for (int i = 0; i < reflectLayer && c != null; i++, c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping == null) {
                    continue;
                }
                int id = ResourceUtil.getResourceId(context, mapping.str_ID(), mapping.type());
                View view = id == 0 ? null : root.findViewById(id);
                if (view == null) {
                    LogUtil2.warn(TAG, "no view " + mapping.str_ID() + " for " + c.getSimpleName() + "." + field.getName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    LogUtil2.error(TAG, "cannot set " + c.getSimpleName() + "." + field.getName(), e);
                }
            }
        }
    }
}
