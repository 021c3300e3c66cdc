/*
 * Drives the app through Robolectric to check the import valuation screen, the favourites drawer
 * item and the about menu. Each test starts the main activity, acts on it, then builds whichever
 * activity it started from the captured intent and reads text from that activity's views.
 * Favourites are shared through CarTaxDatabase: one test saves through the valuation screen and
 * reads back the rows, another writes rows directly before opening the list. The helpers at the
 * end wait for the asynchronous favourites load and fetch view text.
 */
package co.ke.kenyacardutycal;

import static co.ke.kenyacardutycal.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.crsp.CarTaxDatabase;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValuationAndFavouritesTest {

    @Test
    public void importValuationShowsTheCalculationAndSavesAFavourite() {
        MainActivity main = start();
        // start, calculateCorolla and idle come from MainScreen's static members; the calculation
        // leaves an intent for ImportValuation that the next line replays.
        calculateCorolla(main, -1, -1);
        ImportValuation valuation = Robolectric.buildActivity(ImportValuation.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("TOYOTA COROLLA", text(valuation, R.id.valuation_title_text_view));
        String details = text(valuation, R.id.valuation_details_text_view);
        for (String line : new String[]{"July 2020 CRSP: 2,000,000", "Age: 1 years 1 months", "Depreciation (%): 15",
                "Customs Value: 795,321", "Import Duty: 198,830", "Excise Value: 994,151", "Excise Duty: 198,830",
                "VAT Value: 1,192,981", "VAT: 167,017", "Total Taxes: 564,677", "Railway Development Levy: 15,906",
                "Import Declaration Fee: 27,836", "Total Taxes and Levies: 608,419"}) {
            assertTrue(line, details.contains(line));
        }

        ((EditText) valuation.findViewById(R.id.price_edit_text)).setText("1000000");
        ((EditText) valuation.findViewById(R.id.freight_cost_edit_text)).setText("100000");
        ((EditText) valuation.findViewById(R.id.port_and_agent_cost_edit_text)).setText("50000");
        // Pressing the button both computes the final cost and saves the favourite, so the
        // assertions after it check both.
        valuation.findViewById(R.id.add_favourite_button).performClick();
        // Final cost is price plus freight plus port and agent cost plus total taxes and levies:
        // 1,000,000 + 100,000 + 50,000 + 608,419 = 1,758,419.
        assertEquals("Final Cost: 1,758,419", text(valuation, R.id.final_cost_text_view));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        List<LinkedHashMap<String, String>> favourites = favourites();
        assertEquals(1, favourites.size());
        assertEquals("TOYOTA COROLLA", favourites.get(0).get("carmakemodel"));
        // Cost and freight is price plus freight: 1,000,000 + 100,000 = 1,100,000.
        assertEquals("1,100,000", favourites.get(0).get("cost_and_freight"));
        assertEquals("0", favourites.get(0).get("miscellaneous_cost"));
        assertEquals("1,758,419", favourites.get(0).get("final_cost"));
        assertEquals("608,419", favourites.get(0).get("total_taxes_and_levies"));
    }

    @Test
    public void favouritesItemWithNoneSavedShowsTheToastAndStays() throws InterruptedException {
        MainActivity main = start();
        runFavouritesItem(main);
        assertEquals("No Favourite Cars Added Yet", ShadowToast.getTextOfLatestToast());
        // peekNextStartedActivity leaves the queue untouched, and null shows that no list activity
        // was launched.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /**
     * The tall screen qualifier gives the RecyclerView room to lay out both rows, since
     * getChildCount counts only attached row views.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void favouritesItemListsEverySavedFavourite() throws InterruptedException {
        MainActivity main = start();
        CarTaxDatabase database = CarTaxDatabase.getInstance(main);
        database.open();
        for (String car : new String[]{"TOYOTA COROLLA", "TOYOTA HILUX"}) {
            LinkedHashMap<String, String> favourite = new LinkedHashMap<>();
            favourite.put("carmakemodel", car);
            // The cost is built from the name's length, so "TOYOTA COROLLA" (14 letters) saves
            // "14,000" and "TOYOTA HILUX" (12 letters) saves "12,000", which the row checks below
            // expect.
            favourite.put("final_cost", car.length() + ",000");
            database.addFavourite(favourite);
        }
        database.close();
        runFavouritesItem(main);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FavouriteCarsActivityRecycler.class.getName(), started.getComponent().getClassName());
        FavouriteCarsActivityRecycler list = Robolectric.buildActivity(FavouriteCarsActivityRecycler.class, started).setup().get();
        RecyclerView recyclerView = list.findViewById(R.id.favourites_recycler_view);
        // Rows appear in the order the favourites were added.
        assertEquals(2, recyclerView.getChildCount());
        assertEquals("TOYOTA COROLLA", text(recyclerView.getChildAt(0), R.id.favourite_title_text_view));
        assertTrue(text(recyclerView.getChildAt(0), R.id.favourite_details_text_view).contains("Final Cost: 14,000"));
        assertEquals("TOYOTA HILUX", text(recyclerView.getChildAt(1), R.id.favourite_title_text_view));
        assertTrue(text(recyclerView.getChildAt(1), R.id.favourite_details_text_view).contains("Final Cost: 12,000"));
    }

    @Test
    public void aboutMenuItemOpensAboutPage() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.about_menu);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutPage.class.getName(), started.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(AboutPage.class, started).setup().get().getWindow().getDecorView());
    }

    /** Chooses the drawer's favourites item and waits for LoadFavouritesTask to finish. */
    static void runFavouritesItem(MainActivity main) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        // The wait stops at whichever comes first: a toast, a started activity, or 500 rounds of
        // 10 ms (about five seconds). The caller's assertions then fail if neither appeared.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null && shadowOf(main).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            // Running the main looper each round lets the result of the background load reach the
            // UI thread.
            idle();
        }
    }

    /**
     * Reads the saved rows straight from the database, opening it just for the read and closing it
     * afterwards.
     */
    static List<LinkedHashMap<String, String>> favourites() {
        CarTaxDatabase database = CarTaxDatabase.getInstance(null);
        database.open();
        List<LinkedHashMap<String, String>> favourites = database.getFavourites();
        database.close();
        return favourites;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The View overload reads text from a RecyclerView row rather than from a whole activity.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
