/*
 * Reads a list of RadioObject entries stored as one JSON string in the app's default shared
 * preferences, the store SaveArraylist writes to, and rebuilds the objects with Gson. Callers
 * always get a list, never null.
 */
package com.ralnenor.malawi.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnenor.malawi.RadioObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetArraylist
{
    public static String mot = "ent";

    public static ArrayList<RadioObject> getAraylist(Context context, String key)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        ArrayList<RadioObject> arrayList = null;
        String json = preferences.getString(key, null);
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds RadioObject items.
        Type type = new TypeToken<ArrayList<RadioObject>>() {}.getType();

        if (json != null)
        {
            try
            {
                arrayList = gson.fromJson(json, type);
                Log.d("GetArraylist", "Successfully deserialized: " + key);
            }
            catch (Exception e)
            {
                Log.e("GetArraylist", "Deserialization failed for " + key + ": " + e.getMessage());
            }
        }
        else
        {
            Log.d("GetArraylist", "No data found for key: " + key);
        }

        // A missing key, a parse failure, or a stored value of null text (which Gson turns into
        // null) each yield a new empty list.
        return arrayList != null ? arrayList : new ArrayList<>();
    }
}
