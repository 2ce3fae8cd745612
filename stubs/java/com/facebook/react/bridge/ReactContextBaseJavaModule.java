// Stand-in for React Native's ReactContextBaseJavaModule (React Native can't run here): a native module with
// its React context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    reactApplicationContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return reactApplicationContext;
  }

  @Override
  public void initialize() {}

  @Override
  public void onCatalystInstanceDestroy() {}
}
