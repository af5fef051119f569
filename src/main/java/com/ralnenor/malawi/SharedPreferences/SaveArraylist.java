/*
 * Writes a RadioObject list to the default shared preferences as one Gson JSON string under the
 * given key, for GetArraylist to read back.
 */
package com.ralnenor.malawi.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.ralnenor.malawi.RadioObject;

import java.util.ArrayList;

public class SaveArraylist
{
    public static String chin = "hanh";

    public static void saveArraylist(Context context, String key, ArrayList<RadioObject> arrayList){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString(key, json);
        // commit writes synchronously and reports the result, unlike apply; a failure is only
        // logged and the caller is not told.
        boolean success = editor.commit();
        if (success) {
            Log.d("SaveArraylist", "Successfully saved: " + key);
        } else {
            Log.e("SaveArraylist", "Failed to save: " + key);
        }
    }
}
