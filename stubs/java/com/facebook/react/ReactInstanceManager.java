// Stand-in for React Native's ReactInstanceManager (React Native can't run here, so no JS bundle is run): it
// creates the React context with the native modules of its packages, which JS would call, and passes the host's
// lifecycle, back presses and activity results on. Back is left to the host, as when JS does not handle it.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

  public interface ReactInstanceEventListener {
    void onReactContextInitialized(ReactApplicationContext context);
  }

  private final Application application;
  private final @Nullable String bundle;
  private final List<ReactPackage> packages;
  private final List<ReactInstanceEventListener> listeners = new ArrayList<>();
  private @Nullable ReactApplicationContext currentContext;
  private @Nullable DefaultHardwareBackBtnHandler backHandler;

  ReactInstanceManager(Application application, @Nullable String bundle, List<ReactPackage> packages) {
    this.application = application;
    this.bundle = bundle;
    this.packages = new ArrayList<>(packages);
  }

  public static ReactInstanceManagerBuilder builder() {
    return new ReactInstanceManagerBuilder();
  }

  public @Nullable String getJSBundle() {
    return bundle;
  }

  public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    listeners.add(listener);
  }

  public boolean hasStartedCreatingInitialContext() {
    return currentContext != null;
  }

  public void createReactContextInBackground() {
    ReactApplicationContext context = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        context.addNativeModule(module);
        module.initialize();
      }
    }
    currentContext = context;
    for (ReactInstanceEventListener listener : new ArrayList<>(listeners)) {
      listener.onReactContextInitialized(context);
    }
  }

  public @Nullable ReactApplicationContext getCurrentReactContext() {
    return currentContext;
  }

  public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
    backHandler = handler;
  }

  public void onHostPause(Activity activity) {}

  public void onHostDestroy(Activity activity) {
    backHandler = null;
  }

  public void onBackPressed() {
    if (backHandler != null) backHandler.invokeDefaultOnBackPressed();
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {}

  public void destroy() {
    if (currentContext != null) currentContext.destroy();
    currentContext = null;
  }
}
