// Stand-in for de.adorsys.android:securestoragelibrary (not served by Maven Central): the values live in a private SharedPreferences file.
package de.adorsys.android.securestoragelibrary;

import android.content.Context;
import android.content.SharedPreferences;

public final class SecurePreferences {

    private static final String FILE_NAME = "SecureStorage";

    private SecurePreferences() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void removeValue(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
