// Stand-in for React Native's NativeModule (React Native can't run here): a module exposed to JS by name.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void initialize();

  void onCatalystInstanceDestroy();
}
