// Stand-in for React Native's ReadableMap (React Native can't run here): the members the app calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;

public interface ReadableMap {
  @Nullable ReadableMap getMap(String name);

  @Nullable String getString(String name);

  HashMap<String, Object> toHashMap();
}
