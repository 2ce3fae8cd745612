// Stand-in for React Native's ReactInstanceManagerBuilder (React Native can't run here).
package com.facebook.react;

import android.app.Application;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
  private Application application;
  private String bundle;
  private final List<ReactPackage> packages = new ArrayList<>();

  public ReactInstanceManagerBuilder setApplication(Application application) {
    this.application = application;
    return this;
  }

  public ReactInstanceManagerBuilder setBundleAssetName(String assetName) {
    bundle = "assets://" + assetName;
    return this;
  }

  public ReactInstanceManagerBuilder setJSBundleFile(String file) {
    bundle = file;
    return this;
  }

  public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
    packages.add(reactPackage);
    return this;
  }

  public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
    return this;
  }

  /**
   * No checks here; React Native throws when the application, or without developer support the
   * bundle, is unset.
   */
  public ReactInstanceManager build() {
    return new ReactInstanceManager(application, bundle, packages);
  }
}
