// Stand-in for React Native's JavaScriptModule (React Native can't run here): an interface JS implements.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
