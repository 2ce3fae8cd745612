// Stand-in for React Native's ReactRootView (React Native can't run here): the view a React app would draw
// into; starting an app creates its React context.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;

public class ReactRootView extends FrameLayout {
  private @Nullable ReactInstanceManager reactInstanceManager;
  private @Nullable String jsModuleName;
  private @Nullable Bundle appProperties;

  public ReactRootView(Context context) {
    super(context);
  }

  public ReactRootView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Stores the arguments only; React Native also attaches the view to the manager and fails if the
   * view already has one.
   */
  public void startReactApplication(ReactInstanceManager manager, String moduleName, @Nullable Bundle initialProperties) {
    reactInstanceManager = manager;
    jsModuleName = moduleName;
    appProperties = initialProperties;
    if (!manager.hasStartedCreatingInitialContext()) {
      manager.createReactContextInBackground();
    }
  }

  public void unmountReactApplication() {
    reactInstanceManager = null;
  }

  public @Nullable String getJSModuleName() {
    return jsModuleName;
  }

  public @Nullable Bundle getAppProperties() {
    return appProperties;
  }

  public @Nullable ReactInstanceManager getReactInstanceManager() {
    return reactInstanceManager;
  }
}
