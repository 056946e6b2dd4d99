/*
 * Opens the app's private SharedPreferences file, named after its package, and holds it in a
 * package-visible field.
 */
package com.fenreza.whatsapphiddenchatnobluetick.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own SharedPreferences.
 */
public class SharedPref {

    SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
