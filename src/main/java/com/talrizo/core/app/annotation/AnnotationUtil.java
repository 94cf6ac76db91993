/*
 * Uses reflection to wire an object's annotated members to a view hierarchy: fields get views, new
 * plain objects or controllers, and methods become click and long-click handlers. Members are
 * gathered by walking from the object's runtime class up through its superclasses, stopping at
 * framework base classes, and view or layout ids come either from the annotation's number or from
 * a resource name looked up in the context's package. Each public bind call has an unbind
 * counterpart that nulls fields, clears listeners or detaches controllers. A failure on one member
 * is caught and logged or ignored, so the remaining members are still processed.
 */
package com.talrizo.core.app.annotation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.Controller;
import com.talrizo.core.app.HostContext;
import com.talrizo.core.util.ViewUtil2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Keep
public class AnnotationUtil {

    @Keep
    private static List<Class<?>> getSupportClass(Object obj, boolean last) {
        List<Class<?>> list = new ArrayList<Class<?>>();
        if (obj != null) {
            Class<?> clz = obj.getClass();
            while (isClassSupport(clz)) {
                if (last)
                    list.add(0, clz);
                else
                    list.add(clz);
                clz = clz.getSuperclass();
            }
        }
        return list;
    }

    // Framework base classes (Object, activities, fragments) are not scanned
    @Keep
    private static boolean isClassSupport(Class<?> clz) {
        // clz.isAssignableFrom(X) is true when clz is X or one of X's supertypes, so the walk ends
        // on reaching Object, a listed activity or fragment class, or any ancestor of those, while
        // user subclasses of them pass.
        return clz != null && !(clz.isAssignableFrom(Object.class) || clz.isAssignableFrom(AppCompatActivity.class) || clz.isAssignableFrom(FragmentActivity.class) || clz.isAssignableFrom(Activity.class) || clz.isAssignableFrom(Fragment.class)) && clz != null;
    }

    @Keep
    private static List<Field> getFields(Object obj, Class<? extends Annotation>... annos) {
        List<Field> list = new ArrayList<Field>();
        if (annos != null && annos.length > 0) {
            try {
                for (Class<?> clz : getSupportClass(obj, false)) {
                    Field[] fs = clz.getDeclaredFields();
                    if (fs == null || fs.length <= 0)
                        continue;
                    for (Field f : fs) {
                        if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                        for (Class<? extends Annotation> anno : annos) {
                            if (f.getAnnotation(anno) != null) {
                                list.add(f);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ViewUtil2.logError("getFields", e);
            }
        }
        return list;
    }

    @Keep
    private static List<Method> getMethods(Object obj, Class<? extends Annotation>... annos) {
        List<Method> list = new ArrayList<Method>();
        if (annos != null && annos.length > 0) {
            try {

                for (Class<?> clz : getSupportClass(obj, false)) {
                    Method[] ms = clz.getDeclaredMethods();
                    if (ms == null || ms.length <= 0)
                        continue;
                    for (Method m : ms) {
                        for (Class<? extends Annotation> anno : annos) {
                            if (m.getAnnotation(anno) != null) {
                                list.add(m);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ViewUtil2.logError("getMethods", e);
            }
        }
        return list;
    }


    @Keep
    private static int getResIdForLayoutByName(Context context, String name) {
        // -1 is the sentinel for no id throughout this class and is also what comes back when the
        // lookup throws.
        int resId = -1;
        try {
            resId = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        } catch (Exception e) {
            ViewUtil2.logError("getResIdForLayoutByName", e);
        }
        return resId;
    }

    @Keep
    private static int getResIdForViewByName(Context context, String name) {
        int resId = -1;
        try {
            resId = context.getResources().getIdentifier(name, "id", context.getPackageName());
        } catch (Exception e) {
            ViewUtil2.logError("getResIdForViewByName", e);
        }
        return resId;
    }

    @Keep
    private static boolean isIdAvailable(int id) {
        return id != -1;
    }

    @Keep
    private static int[] toArray(Collection<Integer> col) {
        // Unboxes in the collection's iteration order, so a LinkedHashSet keeps its insertion
        // order.
        int[] arr = new int[col.size()];
        int i = 0;
        for (Integer v : col) {
            arr[i] = v;
            i++;
        }
        return arr;
    }

    @Keep
    private static int[] getBindClickIds(Context context, BindClick an) {
        int[] resIds = null;
        String[] names = an.name();
        // With names present, numeric ids go in first and then the resolved names, and the set
        // drops repeats: value {5, 7} plus a name resolving to 7 gives {5, 7}. Without names the
        // numeric array is returned as is, and any -1 entries are filtered later by the callers.
        if (names != null && names.length > 0) {
            Set<Integer> ids = new LinkedHashSet<Integer>();
            if (an.value() != null) {
                for (int id : an.value()) ids.add(id);
            }
            for (String name : names) {
                int resId = getResIdForViewByName(context, name);
                if (isIdAvailable(resId)) ids.add(resId);
            }
            resIds = toArray(ids);
        } else
            resIds = an.value();
        return resIds;
    }

    @Keep
    private static int[] getBindLongClickIds(Context context, BindLongClick an) {
        int[] resIds = null;
        // Same merge as getBindClickIds, applied to the long-click annotation.
        String[] names = an.name();
        if (names != null && names.length > 0) {
            Set<Integer> ids = new LinkedHashSet<Integer>();
            if (an.value() != null) {
                for (int id : an.value()) ids.add(id);
            }
            for (String name : names) {
                int resId = getResIdForViewByName(context, name);
                if (isIdAvailable(resId)) ids.add(resId);
            }
            resIds = toArray(ids);
        } else
            resIds = an.value();
        return resIds;
    }

    @Keep
    private static int getBindViewId(Context context, BindView an) {
        // The numeric value wins; the name is looked up only when the value is -1 and the name is
        // non-empty, otherwise the -1 passes through and the field is left unbound.
        int id = an.value();
        if (!isIdAvailable(id)) {
            String name = an.name();
            if (name != null && name.length() > 0) {
                id = getResIdForViewByName(context, name);
            }
        }
        return id;
    }

    @Keep
    private static int getBindLayoutId(Context context, BindLayout an) {
        int id = an.value();
        if (!isIdAvailable(id)) {
            String name = an.name();
            if (name != null && name.length() > 0) {
                id = getResIdForLayoutByName(context, name);
            }
        }
        return id;
    }

    @Keep
    private static int getBindViewId(Context context, BindController an) {
        // Same rule as the BindView overload: numeric id first, then the name only when the id is
        // -1.
        int id = an.value();
        if (!isIdAvailable(id)) {
            String name = an.name();
            if (name != null && name.length() > 0) {
                id = getResIdForViewByName(context, name);
            }
        }
        return id;
    }


    @Keep
    public static void unbindClick(final Object obj, View view) {
        if (obj == null || view == null)
            return;
        for (final Method m : getMethods(obj, BindClick.class, BindLongClick.class)) {
            try {
                m.setAccessible(true);
                BindClick an = m.getAnnotation(BindClick.class);
                if (an != null) {
                    int[] bindClickIds = getBindClickIds(view.getContext(), an);
                    if (bindClickIds.length > 0) {
                        for (int id : bindClickIds) {
                            if (isIdAvailable(id)) {
                                View v = view.findViewById(id);
                                if (v != null) v.setOnClickListener(null);
                            }
                        }
                    }
                }
                BindLongClick lan = m.getAnnotation(BindLongClick.class);
                if (lan != null) {
                    int[] bindLongClickIds = getBindLongClickIds(view.getContext(), lan);
                    if (bindLongClickIds.length > 0) {
                        for (int id : bindLongClickIds) {
                            if (isIdAvailable(id)) {
                                View v = view.findViewById(id);
                                if (v != null) v.setOnLongClickListener(null);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ViewUtil2.logError("unbindClick", e);
            }
        }
    }

    @Keep
    public static void bindClick(final Object obj, View view) {
        if (obj == null || view == null)
            return;
        for (final Method m : getMethods(obj, BindClick.class, BindLongClick.class)) {
            try {
                BindClick an = m.getAnnotation(BindClick.class);
                if (an != null) {
                    int[] bindClickIds = getBindClickIds(view.getContext(), an);
                    if (bindClickIds.length > 0) {
                        for (int id : bindClickIds) {
                            if (isIdAvailable(id)) {
                                View v = view.findViewById(id);
                                if (v != null) v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            m.setAccessible(true);
                                            m.invoke(obj, v);
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                BindLongClick lan = m.getAnnotation(BindLongClick.class);
                if (lan != null) {
                    int[] bindLongClickIds = getBindLongClickIds(view.getContext(), lan);
                    if (bindLongClickIds.length > 0) {
                        for (int id : bindLongClickIds) {
                            if (isIdAvailable(id)) {
                                View v = view.findViewById(id);
                                if (v != null) v.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        try {
                                            m.setAccessible(true);
                                            m.invoke(obj, v);
                                        } catch (Exception e) {
                                        }
                                        // Returning true marks the long click as consumed, so no
                                        // ordinary click follows it on the same press.
                                        return true;
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ViewUtil2.logError("bindClick", e);
            }
        }
    }

    @Keep
    public static void bindClick(HostContext hostContext) {
        // The HostContext itself is the object whose methods are scanned.
        bindClick(hostContext, hostContext.getView());
    }

    @Keep
    public static void unbindView(final Object obj) {
        for (final Field f : getFields(obj, BindView.class)) {
            try {
                f.setAccessible(true);
                f.set(obj, null);
            } catch (Exception e) {
                ViewUtil2.logError("unbindView", e);
            }
        }
    }

    @Keep
    public static void bindView(final Object obj, View view) {
        if (obj == null || view == null)
            return;
        // A field is written only when its id resolves and the view exists under the root;
        // otherwise it keeps its previous value. Assignment errors, such as a field type that the
        // found view can't be assigned to, are ignored without logging.
        for (final Field f : getFields(obj, BindView.class)) {
            try {
                BindView an = f.getAnnotation(BindView.class);
                int viewId = getBindViewId(view.getContext(), an);
                if (isIdAvailable(viewId)) {
                    View v = view.findViewById(viewId);
                    if (v != null) {
                        f.setAccessible(true);
                        f.set(obj, v);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Keep
    public static void bindView(HostContext hostContext) {
        bindView(hostContext, hostContext.getView());
    }

    @Keep
    public static View inflateRootView(Context context, Object obj, ViewGroup vg) {
        try {
            Class<?> clz = obj.getClass();
            BindLayout an = null;
            while (an == null && isClassSupport(clz)) {
                an = clz.getAnnotation(BindLayout.class);
                clz = clz.getSuperclass();
            }
            if (an != null) {
                int layoutId = getBindLayoutId(context, an);
                if (isIdAvailable(layoutId)) {
                    // attachToRoot is false, so vg only provides layout parameters and the caller
                    // must add the returned view itself, as bindController does.
                    return LayoutInflater.from(context).inflate(layoutId, vg, false);
                }
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();

            // Unlike the other methods, failures here are rethrown as unchecked exceptions rather
            // than logged; a null obj ends up here as well.
            throw new RuntimeException(e);
        }
    }

    @Keep
    public static void unbindObj(Object obj) {
        for (final Field f : getFields(obj, BindObj.class)) {
            try {
                f.setAccessible(true);
                f.set(obj, null);
            } catch (Exception e) {
                ViewUtil2.logError("unbindObj", e);
            }
        }
    }

    @Keep
    public static void bindObj(Object obj) {
        for (final Field f : getFields(obj, BindObj.class)) {
            try {
                f.setAccessible(true);
                Class clz = f.getType();
                Constructor cst = clz.getDeclaredConstructor();
                cst.setAccessible(true);
                f.set(obj, cst.newInstance());
            } catch (Exception e) {
                ViewUtil2.logError("bindObj", e);
            }
        }
    }

    @Keep
    public final static void unbindController(Object obj) {
        for (Controller o : getAllControllers(obj)) {
            try {
                o.detach();
            } catch (Exception e) {
                ViewUtil2.logError("unbindController", e);
            }
        }
    }

    @Keep
    public final static List<Controller> bindController(HostContext hostContext) {
        return bindController(hostContext, hostContext.getView(), hostContext.getLaunchBundle());
    }

    @Keep
    public final static List<Controller> bindController(Object obj, View view, Bundle savedInstanceState) {
        List<Controller> list = new ArrayList<Controller>();
        final List<Field> fs = getFields(obj, BindController.class);
        for (final Field f : fs) {
            try {
                f.setAccessible(true);

                Class<?> clz = f.getType();
                // Fields of other types are skipped and left out of the returned list.
                if (Controller.class.isAssignableFrom(clz)) {
                    Object o = f.get(obj);
                    if (o == null) {
                        Constructor cst = clz.getDeclaredConstructor();
                        cst.setAccessible(true);
                        o = cst.newInstance();
                        f.set(obj, o);
                    }

                    BindController an = f.getAnnotation(BindController.class);
                    int viewId = getBindViewId(view.getContext(), an);
                    if (isIdAvailable(viewId)) {
                        View v = view.findViewById(viewId);
                        if (v != null) {
                            Controller c = (Controller) o;
                            // When the container is a ViewGroup and the controller's class
                            // declares a layout, that layout is inflated, added to the container,
                            // and the controller attaches to it; otherwise the controller attaches
                            // to the container itself.
                            if(v instanceof ViewGroup){
                                View tmp = inflateRootView(view.getContext(), c, (ViewGroup)v);
                                if(tmp!=null) {
                                    ((ViewGroup)v).addView(tmp);
                                    v = tmp;
                                }
                            }
                            c.attach(v, savedInstanceState);
                        }
                    }
                    // The controller is returned even when its container view was not found, in
                    // which case attach is never called on it.
                    list.add((Controller) o);
                }
            } catch (Exception e) {
                ViewUtil2.logError("bindController", e);
            }
        }
        return list;
    }


    /**
     * Reads the BindController fields as they are now, skipping nulls and non-Controller values,
     * so it returns controllers that bindController created or that were assigned in other ways.
     */
    public final static List<Controller> getAllControllers(Object obj) {
        List<Controller> list = new ArrayList<Controller>();
        final List<Field> fs = getFields(obj, BindController.class);
        for (final Field f : fs) {
            try {
                f.setAccessible(true);
                Object o = f.get(obj);
                if (o instanceof Controller) {
                    list.add((Controller) o);
                }
            } catch (Exception e) {
                ViewUtil2.logError("getAllControllers", e);
            }
        }
        return list;
    }

}
