/*
 * Keeps unlock keys in a preferences file opened in multi-process mode. setUnlockKey stores the
 * current key, and update adds that key to the set of unlocked keys. Call setUnlockKey before
 * update, because update does nothing while no key is stored.
 */
package com.nl.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class UnlockKeyUtil {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS);
    }

    public static void setUnlockKey(Context context, String key) {
        getPrefs(context).edit().putString("unlock_key", key).commit();
    }

    /**
     * Adds the stored key, when not empty, to the set of unlocked keys.
     */
    public static void update(Context context) {
        SharedPreferences pref = getPrefs(context);
        String key = pref.getString("unlock_key", "");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Adds to a copy, because the set returned by getStringSet must not be changed in place.
        Set<String> unlocked = new HashSet<String>(pref.getStringSet("unlocked_keys", new HashSet<String>()));
        unlocked.add(key);
        pref.edit().putStringSet("unlocked_keys", unlocked).commit();
    }
}
