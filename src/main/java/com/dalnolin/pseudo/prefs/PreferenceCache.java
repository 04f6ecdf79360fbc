/*
 * Writes one integer into a private shared-preferences file through commit, so the write is
 * synchronous and finished by the time putInt returns.
 */
package com.dalnolin.pseudo.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceCache {

    public static void putInt(Context context, String name, int value) {
        SharedPreferences preferences = context.getSharedPreferences("com.dalnolin.pseudo.kvp_one_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(name, value);
        edit.commit();
    }
}
