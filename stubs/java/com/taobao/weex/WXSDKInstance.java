// Stand-in for the Weex engine's com.taobao.weex.WXSDKInstance (weex_sdk is served by no
// registry): one page. The stand-in runs no JS bundle: renderByUrl hands the render listener a
// view that shows the page's address, and callModuleMethod calls a registered module's @JSMethod
// the way the page's script would (one module object per page, bound to this instance).
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WXSDKInstance {

    private final Context context;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private final Map<String, WXModule> modules = new HashMap<>();

    private IWXRenderListener renderListener;

    private String bundleUrl;

    private int width;

    private int height;

    private boolean destroyed;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    /**
     * This stub only stores the size, which the next render reports. Weex also lays out an already
     * rendered page again at the new size.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Renders the page at url: the listener gets a view showing the address, then the render
     * success with the size set last; with no address it gets an exception. APPEND_ASYNC renders on
     * a later turn of the main looper.
     */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        bundleUrl = url;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                IWXRenderListener listener = renderListener;
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    listener.onException(WXSDKInstance.this, "wx_render_url_empty", "no page url to render");
                    return;
                }
                TextView page = new TextView(context);
                page.setGravity(Gravity.CENTER);
                page.setText(url);
                listener.onViewCreated(WXSDKInstance.this, page);
                listener.onRenderSuccess(WXSDKInstance.this, width, height);
            }
        });
    }

    /**
     * Calls method of the module registered as moduleName with args, as the page's script does;
     * methods marked uiThread run on the main thread.
     */
    public void callModuleMethod(String moduleName, String methodName, final Object... args) {
        final WXModule module = getModule(moduleName);
        final Method method = findMethod(module.getClass(), methodName, args);
        Runnable call = new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(module, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                }
            }
        };
        if (method.getAnnotation(JSMethod.class).uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(call);
        } else {
            call.run();
        }
    }

    private synchronized WXModule getModule(String moduleName) {
        if (destroyed) {
            throw new IllegalStateException("the page is destroyed");
        }
        WXModule module = modules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> type = WXSDKEngine.getModuleClass(moduleName);
            if (type == null) {
                throw new IllegalArgumentException("no module registered as " + moduleName);
            }
            try {
                module = type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            module.mWXSDKInstance = this;
            modules.put(moduleName, module);
        }
        return module;
    }

    private static Method findMethod(Class<?> type, String name, Object[] args) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JSMethod.class) && accepts(m.getParameterTypes(), args)) {
                return m;
            }
        }
        throw new IllegalArgumentException("no JS method " + type.getSimpleName() + "." + name + " for these arguments");
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    /** The stand-in runs no page script, so there is none to hear the global event. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }

    /** The stand-in runs no page script, so the activity's lifecycle has nothing to pause or resume. */
    public void onActivityResume() {
    }

    /**
     * This is empty in this stub, while Weex passes the pause on to the page's modules.
     */
    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    /** Drops the page's modules and listener; a render still pending is not delivered. */
    public synchronized void destroy() {
        destroyed = true;
        modules.clear();
        renderListener = null;
    }
}
