// Stand-in for xUtils' com.lidroid.xutils.ViewUtils: inject fills each @ViewInject field of the
// holder (its class and superclasses) with the view's child of that id.
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Object holder, View view) {
		for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Only @ViewInject fields are filled; xUtils' ViewUtils also binds event
				// annotations such as OnClick.
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					field.setAccessible(true);
					try {
						field.set(holder, view.findViewById(inject.value()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
