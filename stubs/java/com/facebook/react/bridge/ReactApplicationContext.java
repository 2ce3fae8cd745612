// Stand-in for React Native's ReactApplicationContext (React Native can't run here): the context the native
// modules live in. With no JS engine, calls to JS modules go nowhere; the native modules are kept by class.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
  private final List<NativeModule> nativeModules = new ArrayList<>();

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> null);
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.add(module);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
    for (NativeModule module : nativeModules) {
      if (moduleClass.isInstance(module)) return moduleClass.cast(module);
    }
    return null;
  }

  public void destroy() {
    for (NativeModule module : nativeModules) module.onCatalystInstanceDestroy();
    nativeModules.clear();
  }
}
