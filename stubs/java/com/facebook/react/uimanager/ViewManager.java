// Stand-in for React Native's ViewManager (React Native can't run here): a native view type for JS.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
  public abstract String getName();
}
