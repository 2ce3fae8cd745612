// Stand-in for React Native's Promise (React Native can't run here): how a native module answers a JS call.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface Promise {
  void resolve(@Nullable Object value);

  void reject(String code, String message);

  void reject(String code, String message, Throwable throwable);

  void reject(Throwable throwable);
}
