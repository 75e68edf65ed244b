package com.calvefen.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings (SharedPreferences file "calvefen"). Keys are enum constants or plain
 * names; a missing value reads as the default given ("" without one).
 */
public class PreferenceStore {
    private final Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("calvefen", Context.MODE_PRIVATE);
    }

    public void put(Object key, String value) {
        preferences().edit().putString(key.toString(), value).apply();
    }

    public String get(Object key) {
        return get(key, "");
    }

    public String get(Object key, Object defaultValue) {
        return preferences().getString(key.toString(), String.valueOf(defaultValue));
    }

    public boolean matches(Object key, String value) {
        return value.equals(preferences().getString(key.toString(), null));
    }

    public boolean matchesOrDefault(Object key, String value, String defaultValue) {
        return value.equals(get(key, defaultValue));
    }
}
