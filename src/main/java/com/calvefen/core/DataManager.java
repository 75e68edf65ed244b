/*
 * Builds a JSON snapshot of the device and keeps it as a string in the private preferences file
 * calvefen_data. The snapshot holds locale, model, OS level and app version, plus a hashed account
 * email and a last GPS fix when those permissions are granted. data() returns the saved copy
 * whenever one exists, so the snapshot is built once and reused until clear() empties the file.
 * The constructor builds it at once unless skipInit is set; DmpClient passes true so it reads or
 * builds the snapshot only on its own thread.
 */
package com.calvefen.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.calvefen.permission.PermissionChecker;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * The device data the SDK sends with its key and DMP calls (file "calvefen_data"). It is
 * collected at set-up unless skipInit, else when first needed; clear() drops it so it is
 * collected afresh. Accounts (hashed) and location are read only when granted.
 */
public class DataManager {
    private final Context context;

    public DataManager(Context context, boolean skipInit) {
        this.context = context;
        if (!skipInit) data();
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("calvefen_data", Context.MODE_PRIVATE);
    }

    public void clear() {
        store().edit().clear().apply();
    }

    public JSONObject data() {
        try {
            String saved = store().getString("data", null);
            // A saved snapshot always wins, so fields such as location are not refreshed until
            // clear() has been called.
            if (saved != null) return new JSONObject(saved);
            JSONObject data = new JSONObject().put("lang", Locale.getDefault().getLanguage())
                    .put("country", Locale.getDefault().getCountry()).put("model", Build.MODEL)
                    .put("os", Build.VERSION.SDK_INT);
            try {
                // A failed package lookup only leaves app_version out instead of failing the whole
                // snapshot.
                data.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
            }
            if (PermissionChecker.isGranted(context, android.Manifest.permission.GET_ACCOUNTS)) {
                for (Account account : AccountManager.get(context).getAccounts()) {
                    // Only the first account whose name contains @ is used. The name is
                    // lower-cased in the ROOT locale before SHA-256, so case variants give the
                    // same digest, and its 32 bytes become 64 hex characters.
                    if (account.name.contains("@")) {
                        StringBuilder hash = new StringBuilder();
                        for (byte b : MessageDigest.getInstance("SHA-256").digest(account.name.toLowerCase(Locale.ROOT).getBytes("UTF-8")))
                            hash.append(String.format("%02x", b));
                        data.put("email_sha256", hash);
                        break;
                    }
                }
            }
            if (PermissionChecker.isGranted(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // getLastKnownLocation returns null when there is no GPS fix, and then lat and lon
                // are simply absent.
                if (location != null) data.put("lat", location.getLatitude()).put("lon", location.getLongitude());
            }
            store().edit().putString("data", data.toString()).apply();
            return data;
        } catch (Exception e) {
            // Any failure, including a saved string that no longer parses, yields an empty object
            // and nothing is saved.
            return new JSONObject();
        }
    }
}
