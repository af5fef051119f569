/*
 * Round-trips a list of RadioObject through SaveArraylist and GetArraylist under one key, and
 * checks that name, url and logo come back in order. It then checks three cases that must give an
 * empty list rather than fail: a key never written, a saved null, and a string that is not a list,
 * put under the key in the default SharedPreferences.
 */
package com.ralnenor.malawi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ralnenor.malawi.SharedPreferences.GetArraylist;
import com.ralnenor.malawi.SharedPreferences.SaveArraylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @Test
    public void savedStationsComeBackAndAnythingUnreadableGivesAnEmptyList() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<RadioObject> stations = new ArrayList<>();
        for (String name : new String[] {"One", "Two"}) {
            RadioObject radio = new RadioObject();
            radio.name = name;
            radio.url = "http://x.org/" + name;
            radio.logo = "http://x.org/" + name + ".png";
            stations.add(radio);
        }
        SaveArraylist.saveArraylist(context, "list", stations);
        ArrayList<RadioObject> back = GetArraylist.getAraylist(context, "list");
        assertEquals(2, back.size());
        assertEquals("Two", back.get(1).name);
        assertEquals("http://x.org/Two", back.get(1).url);
        assertEquals("http://x.org/Two.png", back.get(1).logo);

        assertTrue(GetArraylist.getAraylist(context, "missing").isEmpty());
        SaveArraylist.saveArraylist(context, "list", null);
        assertTrue(GetArraylist.getAraylist(context, "list").isEmpty());
        // commit() writes at once, so the read below sees the unparsable text.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("list", "{not a list").commit();
        assertTrue(GetArraylist.getAraylist(context, "list").isEmpty());
    }
}
