// Stand-in for React Native's DefaultHardwareBackBtnHandler (React Native can't run here): back that JS leaves
// to the host.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
  void invokeDefaultOnBackPressed();
}
