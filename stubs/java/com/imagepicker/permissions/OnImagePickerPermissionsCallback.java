// Stand-in for react-native-image-picker's OnImagePickerPermissionsCallback (an npm package, not served): the activity takes the picker's permission listener.
package com.imagepicker.permissions;

import com.facebook.react.modules.core.PermissionListener;

public interface OnImagePickerPermissionsCallback {
    void setPermissionListener(PermissionListener listener);
}
