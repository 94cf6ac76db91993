// Stand-in for the Weex engine's com.taobao.weex.WXSDKEngine (weex_sdk is served by no registry):
// initialisation and the registries of components, DOM objects and modules. Registered modules
// are what a page calls (WXSDKInstance.callModuleMethod); components and DOM objects are only
// recorded, as the stand-in renders no page markup.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    private static InitConfig config;

    private static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();

    private static final Map<String, Class<? extends WXDomObject>> domObjects = new HashMap<>();

    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();

    public static synchronized boolean isInitialized() {
        return config != null;
    }

    /**
     * A later call replaces the config here, while Weex ignores calls once it is initialised.
     */
    public static synchronized void initialize(Application application, InitConfig initConfig) {
        config = initConfig;
        WXEnvironment.sApplication = application;
        WXEnvironment.JsFrameworkInit = true;
    }

    public static synchronized IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return config != null ? config.getImgAdapter() : null;
    }

    public static synchronized void registerComponent(String type, Class<? extends WXComponent> clazz) {
        registerComponent(type, clazz, false);
    }

    /**
     * appendTree is ignored here, while Weex keeps it with the type.
     */
    public static synchronized void registerComponent(String type, Class<? extends WXComponent> clazz, boolean appendTree) {
        components.put(type, clazz);
    }

    public static synchronized void registerDomObject(String type, Class<? extends WXDomObject> clazz) {
        domObjects.put(type, clazz);
    }

    public static synchronized void registerModule(String moduleName, Class<? extends WXModule> clazz) {
        modules.put(moduleName, clazz);
    }

    static synchronized Class<? extends WXModule> getModuleClass(String moduleName) {
        return modules.get(moduleName);
    }
}
