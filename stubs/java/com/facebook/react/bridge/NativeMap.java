// Stand-in for React Native's NativeMap (React Native can't run here): the map's entries are kept in Java.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public abstract class NativeMap {
  protected final LinkedHashMap<String, Object> entries = new LinkedHashMap<>();

  @Override
  public String toString() {
    return entries.toString();
  }
}
