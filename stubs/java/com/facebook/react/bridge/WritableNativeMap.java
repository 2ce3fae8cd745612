// Stand-in for React Native's WritableNativeMap (React Native can't run here): a map of bridge values.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;
import java.util.Map;

public class WritableNativeMap extends NativeMap implements ReadableMap {
  public void putString(String key, @Nullable String value) {
    entries.put(key, value);
  }

  /**
   * Stored as an Integer; React Native stores numbers as doubles, so its toHashMap returns a
   * Double.
   */
  public void putInt(String key, int value) {
    entries.put(key, value);
  }

  public void putBoolean(String key, boolean value) {
    entries.put(key, value);
  }

  public void putMap(String key, @Nullable ReadableMap value) {
    entries.put(key, value);
  }

  @Override
  public @Nullable ReadableMap getMap(String name) {
    return (ReadableMap) entries.get(name);
  }

  @Override
  public @Nullable String getString(String name) {
    return (String) entries.get(name);
  }

  public boolean hasKey(String name) {
    return entries.containsKey(name);
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> map = new HashMap<>();
    for (Map.Entry<String, Object> e : entries.entrySet()) {
      Object v = e.getValue();
      map.put(e.getKey(), v instanceof ReadableMap ? ((ReadableMap) v).toHashMap() : v);
    }
    return map;
  }
}
