/*
 * Robolectric tests for the station list, run against the sample station server. Launch tests
 * check the main grid, its logos, the list kept for offline use and search across the main and
 * favorites grids. MainActivity.RadioLoadTask.showStations is checked for how it cleans logo URLs
 * and how it handles a body that isn't JSON. RadioAdapter is also tested directly, for where ad
 * rows go and how filter matches names.
 */
package com.ralnenor.malawi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StationListTest extends AppTest {
    /**
     * The logo URL that showStations gives a station when the pic it receives is blank, "NULL", a
     * proxy-image link, a favicon or missing.
     */
    static final String PLACEHOLDER_LOGO = "https://cdn.example/radio-assets/radio.png";

    @Test
    public void launchShowsTheServersStationsWithLogos() {
        launch();
        waitUntil(() -> names(grid()).size() == 15);
        assertEquals("Lake Shore FM", names(grid()).get(0));
        assertEquals("Offline Station", names(grid()).get(14));
        View first = row(grid(), 0);
        assertEquals("Lake Shore FM", ((TextView) first.findViewById(IdResources.textviewRadios)).getText().toString());
        ImageView logo = first.findViewById(IdResources.imageviewRadios);
        // Picasso replaces the placeholder with the logo that the server sends.
        waitUntil(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != DrawableResources.listening);
        // Rows whose station has no usable logo stay visible and keep the listening drawable
        // instead of being hidden.
        for (String name : new String[] {"No Logo Radio", "Null Logo FM"}) {
            ImageView missing = row(grid(), name).findViewById(IdResources.imageviewRadios);
            assertEquals(View.VISIBLE, missing.getVisibility());
            waitUntil(() -> shadowOf(missing.getDrawable()).getCreatedFromResId() == DrawableResources.listening);
        }
    }

    @Test
    public void offlineLaunchShowsTheSavedList() {
        launch();
        // Closing the first activity makes the second launch start fresh. It then has no network,
        // and RadioAdapter.bon points at loopback port 1, so the fetch fails. The 15 stations must
        // therefore come from the list the first launch saved.
        activity.onBackPressed();
        controller.pause().stop();
        setNetwork(false);
        RadioAdapter.bon = "://127.0.0.1:1/";
        launch();
        assertTrue(toast().startsWith("Cannot connect to the Stations."));
        assertEquals(15, names(grid()).size());
    }

    @Test
    public void searchFiltersBothGridsAndDeleteRestores() {
        launch();
        // Back from the background, search still has the list.
        controller.pause().stop().restart().resume();
        // Long clicks on the first two rows mark them as favorites, which is why the favorites
        // grid holds 2 once the search is cleared.
        row(grid(), 0).performLongClick();
        row(grid(), 1).performLongClick();
        view(IdResources.imgbuttonfavorites).performClick();
        EditText search = view(IdResources.inputSearch);
        // Upper case still matches "Highland Radio", because the match ignores case.
        search.setText("HIGH");
        RecyclerView favorites = view(IdResources.recyclerViewRadiosfavorites);
        assertEquals(Arrays.asList("Highland Radio"), names(grid()));
        assertEquals(Arrays.asList("Highland Radio"), names(favorites));
        View delete = view(IdResources.imageButtonDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // The delete button clears the query and restores both grids in full.
        delete.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(15, names(grid()).size());
        assertEquals(2, names(favorites).size());
    }

    @Test
    public void showStationsPutsThePlaceholderForBadLogosAndKeepsTheGridOnBadJson() {
        launch();
        // RadioLoadTask is an inner class, so it needs the activity instance.
        MainActivity.RadioLoadTask task = activity.new RadioLoadTask();
        // The JSON here is lenient: names are unquoted and strings use single quotes. The first
        // five logos become the placeholder, and f's URL is trimmed of its spaces.
        task.showStations("[{name:a,link:l1,pic:''},{name:b,link:l2,pic:'NULL'},"
                + "{name:c,link:l3,pic:'https://www.startpage.com/av/proxy-image?url=x'},"
                + "{name:d,link:l4,pic:'http://x.org/favicon.ico'},{name:e,link:l5},{name:f,link:l6,pic:' http://x.org/f.png '}]");
        List<String> logos = new ArrayList<>();
        for (RadioObject radio : MainActivity.mangradio) logos.add(radio.logo);
        assertEquals(Arrays.asList(PLACEHOLDER_LOGO, PLACEHOLDER_LOGO, PLACEHOLDER_LOGO, PLACEHOLDER_LOGO, PLACEHOLDER_LOGO, "http://x.org/f.png"), logos);
        RecyclerView.Adapter<?> before = grid().getAdapter();
        // A body that isn't JSON leaves both the adapter and the 6 stations from the call before
        // untouched.
        task.showStations("<html>not found</html>");
        assertSame(before, grid().getAdapter());
        assertEquals(6, MainActivity.mangradio.size());
    }

    static ArrayList<RadioObject> stations(int count) {
        ArrayList<RadioObject> stations = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RadioObject radio = new RadioObject();
            // Names are padded with spaces and station 1 has no name, so the filter tests check
            // trimming and null names.
            radio.name = i == 1 ? null : " Station " + i + " ";
            stations.add(radio);
        }
        return stations;
    }

    static List<Integer> adSlots(RadioAdapter adapter) {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == RadioAdapter.TYPE_AD) slots.add(i);
        }
        return slots;
    }

    @Test
    public void adSlotsFollowEveryTwelveStationsAtMostFiveAndOnlyWithLoadedAds() {
        Context context = RuntimeEnvironment.getApplication();
        // The ad answers read connectivity only when their posted task runs. Idling before the
        // network goes off lets this adapter and noRequest load with a connection, while
        // noneLoaded's load then fails.
        RadioAdapter withAds = new RadioAdapter(context, stations(100), new AdRequest.Builder().build());
        RadioAdapter noRequest = new RadioAdapter(context, stations(30), null);
        idle(100);
        setNetwork(false);
        RadioAdapter noneLoaded = new RadioAdapter(context, stations(30), new AdRequest.Builder().build());
        idle(100);
        // One ad follows each run of 12 stations: 12, then 12+13=25 and so on, stopping after
        // five. That gives 100+5=105 items.
        assertEquals(Arrays.asList(12, 25, 38, 51, 64), adSlots(withAds));
        assertEquals(105, withAds.getItemCount());
        assertEquals(0, adSlots(noRequest).size());
        assertEquals(0, adSlots(noneLoaded).size());
        // Filtering places the slots again over the result.
        withAds.filter("1");
        // Of 100 stations, "1" matches 10–19 and 21, 31 … 91, which is 18 in all; station 1 has no
        // name. So there is one slot at 12, and a second would need 25 items.
        assertEquals(Arrays.asList(12), adSlots(withAds));
    }

    @Test
    public void filterIsCaseInsensitiveTrimmedAndSkipsNamelessStations() {
        RadioAdapter adapter = new RadioAdapter(RuntimeEnvironment.getApplication(), stations(12), null);
        // The query trims to "station 1". Among stations 0–11 it matches 10 and 11, and station 1
        // is skipped because its name is null.
        adapter.filter("  STATION 1 ");
        assertEquals(Arrays.asList(" Station 10 ", " Station 11 "), names(adapter));
        // A query of only spaces shows every station again.
        adapter.filter("   ");
        assertEquals(12, adapter.getItemCount());
    }

    static List<String> names(RadioAdapter adapter) {
        List<String> names = new ArrayList<>();
        // Each item is cast to RadioObject, which holds only while the adapter has no ad rows, as
        // with a null ad request.
        for (Object item : adapter.getItems()) names.add(((RadioObject) item).name);
        return names;
    }
}
