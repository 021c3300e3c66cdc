/*
 * Exercises MainActivity through its UI with the MainScreen helpers. Each test starts a fresh
 * activity, drives the switches, radio buttons, spinners, date picker and calculate button, then
 * checks views, saved preferences, snackbars, toasts and the JSON of figures sent to
 * ImportValuation. Preferences persist between activities started within one test, which the
 * restart checks rely on, while each test gets a new application.
 */
package co.ke.kenyacardutycal;

import static co.ke.kenyacardutycal.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * With fresh preferences, July 2020 is the only checked CRSP switch and the radio group offers
     * four vehicle types.
     */
    @Test
    public void startShowsTheMainScreenWithTheDefaultChoices() {
        MainActivity activity = start();
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertEquals(4, ((RadioGroup) activity.findViewById(R.id.radioGroup)).getChildCount());
        assertNotNull(activity.findViewById(R.id.adViewMainActivity));
        assertNotNull(activity.findViewById(R.id.fab));
        assertTrue(drawerSwitch(activity, R.id.nav_use_july_2020_crsp).isChecked());
        assertFalse(drawerSwitch(activity, R.id.nav_use_april_2020_crsp).isChecked());
        assertFalse(drawerSwitch(activity, R.id.nav_use_march_2019_crsp).isChecked());
        assertFalse(drawerSwitch(activity, R.id.nav_previously_registered_vehicles).isChecked());
        assertEquals("July 2020 CRSP", activity.defaultCrspLabel);
    }

    @Test
    public void savedChoicesAreRestoredOnStart() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before start() lets onCreate
        // read them.
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.july2020_crsp_key), false)
                .putBoolean(context.getString(R.string.march2019_crsp_key), true)
                .putBoolean(context.getString(R.string.previously_registered_str), true).commit();
        // With July switched off and March on, the activity restores March as the active table and
        // label.
        MainActivity activity = start();
        assertTrue(drawerSwitch(activity, R.id.nav_use_march_2019_crsp).isChecked());
        assertFalse(drawerSwitch(activity, R.id.nav_use_july_2020_crsp).isChecked());
        assertTrue(activity.useMarch2019Crsp);
        assertEquals("March 2019 CRSP", activity.defaultCrspLabel);
        assertTrue(drawerSwitch(activity, R.id.nav_previously_registered_vehicles).isChecked());
        assertTrue(activity.previouslyRegistered);
    }

    @Test
    public void crspSwitchesKeepOneOnSaveItAndResetTheLookUp() {
        MainActivity activity = start();
        lookUp(activity, 0, "TOYOTA", "COROLLA", "1300");
        drawerSwitch(activity, R.id.nav_use_april_2020_crsp).setChecked(true);
        assertFalse(drawerSwitch(activity, R.id.nav_use_july_2020_crsp).isChecked());
        assertTrue(activity.useApril2020Crsp);
        assertEquals("April 2020 CRSP", activity.defaultCrspLabel);
        // -1 means no radio button is checked; the make spinner also loses its adapter and the
        // CRSP field is emptied.
        assertEquals(-1, activity.vehicleTypeRadioGroup.getCheckedRadioButtonId());
        assertNull(activity.makeSpinner.getAdapter());
        assertEquals("", activity.crspEditText.getText().toString());

        drawerSwitch(activity, R.id.nav_use_april_2020_crsp).setChecked(false);
        // The switch is put back to checked, so a table stays selected.
        assertEquals("Atleast one CRSP must be checked", ShadowToast.getTextOfLatestToast());
        assertTrue(drawerSwitch(activity, R.id.nav_use_april_2020_crsp).isChecked());

        drawerSwitch(activity, R.id.nav_use_march_2019_crsp).setChecked(true);
        // April is checked last, so after the restart it alone is checked even though March was
        // checked in between.
        drawerSwitch(activity, R.id.nav_use_april_2020_crsp).setChecked(true);
        MainActivity restarted = start();
        assertTrue(drawerSwitch(restarted, R.id.nav_use_april_2020_crsp).isChecked());
        assertFalse(drawerSwitch(restarted, R.id.nav_use_march_2019_crsp).isChecked());
        assertEquals("April 2020 CRSP", restarted.defaultCrspLabel);
    }

    @Test
    public void registeredSwitchIsSavedAndChangesTheCalculation() {
        MainActivity activity = start();
        // A Corolla made 3 years 2 months ago gets 30% depreciation while not previously
        // registered and 35% once it is.
        calculateCorolla(activity, -3, -2);
        Map<String, Integer> unregistered = sentFigures(activity);
        assertEquals(30, (int) unregistered.get("depreciation"));
        assertTrue(unregistered.get("railDevLevy") > 0 && unregistered.get("importDeclareFee") > 0);

        drawerSwitch(activity, R.id.nav_previously_registered_vehicles).setChecked(true);
        assertTrue(activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getBoolean(activity.getString(R.string.previously_registered_str), false));
        // peekNextStartedActivity returns the oldest queued intent, so the first calculation's
        // intent is cleared before the second is read.
        shadowOf(activity).clearNextStartedActivities();
        // The same activity applies the new switch value to depreciation straight away.
        calculate(activity);
        assertEquals(35, (int) sentFigures(activity).get("depreciation"));

        // Levies follow the value read when the activity was created (MainActivity's comment).
        MainActivity restarted = start();
        calculateCorolla(restarted, -3, -2);
        Map<String, Integer> registered = sentFigures(restarted);
        assertEquals(35, (int) registered.get("depreciation"));
        // For previously registered vehicles both levies are zero, so total taxes and levies equal
        // total taxes.
        assertEquals(0, (int) registered.get("railDevLevy"));
        assertEquals(0, (int) registered.get("importDeclareFee"));
        assertEquals(registered.get("totalTaxes"), registered.get("totalTaxesandLevies"));
    }

    @Test
    public void lookUpShowsTheChosenTablesCrsp() {
        MainActivity activity = start();
        int[] switches = {R.id.nav_use_july_2020_crsp, R.id.nav_use_april_2020_crsp, R.id.nav_use_march_2019_crsp};
        // Expected CRSP of a 1300 cc Corolla in the July 2020, April 2020 and March 2019 tables,
        // in the same order as switches.
        String[] crsps = {"2,000,000", "1,950,000", "1,900,000"};
        for (int i = 0; i < 3; i++) {
            drawerSwitch(activity, switches[i]).setChecked(true);
            lookUp(activity, 0, "TOYOTA", "COROLLA", "1300");
            assertEquals(crsps[i], activity.crspEditText.getText().toString());
            assertEquals("Engine Size (cc)", ((TextView) activity.findViewById(R.id.vehicle_engine_size_textView)).getText().toString());
        }
    }

    @Test
    public void bodyTypeNarrowsTheModelsAndAllBringsThemBack() {
        MainActivity activity = start();
        chooseType(activity, 0);
        pick(activity.makeSpinner, "TOYOTA");
        // Index 0 is the "Select" placeholder, and "All" comes before the make's body types.
        assertEquals(Arrays.asList("Select", "All", "SALOON", "S/WAGON", "P/U", "BUS"), items(activity.bodyTypeSpinner));
        pick(activity.bodyTypeSpinner, "P/U");
        // Two rows with the same model name both appear.
        assertEquals(Arrays.asList("Select", "HILUX", "HILUX"), items(activity.modelSpinner));
        pick(activity.bodyTypeSpinner, "All");
        // Seven entries: Select plus six model entries once "All" lifts the body-type filter.
        assertEquals(7, activity.modelSpinner.getCount());
        pick(activity.modelSpinner, "HILUX");
        assertEquals(Arrays.asList("Select", "2400", "2800"), items(activity.engineSizeSpinner));
        // A model with more than one engine row leaves CRSP empty until an engine size is picked.
        assertEquals("", activity.crspEditText.getText().toString());
    }

    @Test
    public void eachVehicleTypeAndEngineTypeShowsItsCrspAndLabel() {
        MainActivity activity = start();
        chooseType(activity, 1);
        assertEquals(Arrays.asList("Select", "HONDA"), items(activity.makeSpinner));
        // type index, make, a model with a single engine row, its CRSP, the engine-size label
        String[][] vehicles = {
                {"0", "TOYOTA", "LAND CRUISER", "9,800,000", "Engine Size (cc)"},
                {"0", "CATERPILLAR", "140K", "18,000,000", "Engine Size (hp)"},
                {"0", "HYUNDAI", "30D", "2,800,000", "Engine Size (kw)"},
                {"0", "NISSAN", "LEAF", "3,500,000", "Engine Size (electric)"},
                {"0", "CATERPILLAR", "CB10", "6,000,000", "Engine Size (none)"},
                {"2", "SCHMITZ", "SKO 24", "2,200,000", "Number of Axles"},
                {"3", "MASSEY FERGUSON", "MF 375", "2,900,000", "Engine Size (hp)"}};
        for (String[] vehicle : vehicles) {
            // Passing null skips the engine-size pick: a model with one engine row fills CRSP as
            // soon as it is chosen.
            lookUp(activity, Integer.parseInt(vehicle[0]), vehicle[1], vehicle[2], null);
            // The model name is the failure message, so a failing row names itself.
            assertEquals(vehicle[2], vehicle[3], activity.crspEditText.getText().toString());
            assertEquals(vehicle[4], ((TextView) activity.findViewById(R.id.vehicle_engine_size_textView)).getText().toString());
        }
    }

    @Test
    public void touchingASpinnerBeforeItsParentShowsTheMessage() {
        MainActivity activity = start();
        touch(activity.makeSpinner);
        assertEquals("Please select a Vehicle Type above", snackbar(activity));
        assertEquals(0xFFFF0000, activity.vehicleTypeTextView.getCurrentTextColor());
        touch(activity.bodyTypeSpinner);
        assertEquals("Please select a Vehicle Type and Make above", snackbar(activity));
        touch(activity.modelSpinner);
        assertEquals("Please select a Vehicle Type, Make or Body Type above", snackbar(activity));
        touch(activity.engineSizeSpinner);
        assertEquals("Please select a Vehicle Type, Make and Model above", snackbar(activity));

        chooseType(activity, 0);
        touch(activity.bodyTypeSpinner);
        assertEquals("Please select a Vehicle Make", snackbar(activity));
        assertEquals(0xFFFF0000, activity.vehicleMakeTextView.getCurrentTextColor());
        pick(activity.makeSpinner, "TOYOTA");
        // After the make is set back to Select, touching engine size gives a toast rather than a
        // snackbar.
        pick(activity.makeSpinner, "Select");
        touch(activity.engineSizeSpinner);
        assertEquals("Please select a Vehicle Make and Model", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedDateIsWrittenAsDayMonthYear() {
        MainActivity activity = start();
        activity.yearEditText.performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker uses spinner mode, not the calendar view.
        assertEquals(DatePicker.MODE_SPINNER, dialog.getDatePicker().getMode());
        // Calendar months are zero-based, so 1 is February and the field reads 05/02/19 as day,
        // month and two-digit year.
        dialog.updateDate(2019, 1, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/02/19", activity.yearEditText.getText().toString());
    }

    @Test
    public void calculateAsksForTheMissingInputInOrder() {
        MainActivity activity = start();
        calculate(activity);
        assertEquals("Please select a Vehicle Type", snackbar(activity));
        chooseType(activity, 0);
        calculate(activity);
        assertEquals("Please select a Vehicle Make", snackbar(activity));
        pick(activity.makeSpinner, "TOYOTA");
        calculate(activity);
        assertEquals("Please select a Vehicle Model", snackbar(activity));
        // a single-engine model first: its engine must not stand for the next model's
        pick(activity.modelSpinner, "LAND CRUISER");
        pick(activity.modelSpinner, "COROLLA");
        calculate(activity);
        assertEquals("Please select Engine Capacity", snackbar(activity));
        pick(activity.engineSizeSpinner, "1300");
        calculate(activity);
        assertEquals("Please select Date of Manufacture", snackbar(activity));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void calculateOpensImportValuationWithTheFigures() {
        MainActivity activity = start();
        // Made 1 year 1 month ago, the sent figures show age 1 year 1 month, 15% depreciation and
        // 608,419 total taxes and levies, matching the first TaxRulesTest case.
        calculateCorolla(activity, -1, -1);
        Intent sent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(ImportValuation.class.getName(), sent.getComponent().getClassName());
        assertEquals("TOYOTA", sent.getStringExtra("vehicleMake"));
        assertEquals("COROLLA", sent.getStringExtra("vehicleModel"));
        assertEquals("July 2020 CRSP", sent.getStringExtra("defaultCRSP"));
        Map<String, Integer> figures = sentFigures(activity);
        assertEquals(2000000, (int) figures.get("crsp"));
        assertEquals(1, (int) figures.get("kebsAgeLimitYear"));
        assertEquals(1, (int) figures.get("kebsAgeLimitMonth"));
        assertEquals(15, (int) figures.get("depreciation"));
        assertEquals(608419, (int) figures.get("totalTaxesandLevies"));
    }

    @Test
    public void oldUnregisteredVehicleGetsTheSnackbarThatOpensTheDrawer() {
        MainActivity activity = start();
        calculateCorolla(activity, -9, -1);
        // Nine years exceeds the 8-year limit for vehicles not previously registered; the
        // snackbar's action opens the navigation drawer that holds that switch.
        assertEquals("Vehicle registration year 9 exceeds 8 year importation limit, enable previously registered vehicles", snackbar(activity));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // settle runs the drawer animation to its end so that isDrawerOpen reflects the final
        // state.
        settle(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void futureDateGetsItsSnackbar() {
        MainActivity activity = start();
        // A date one year in the future is rejected before any activity is started.
        calculateCorolla(activity, 1, 0);
        assertEquals("Vehicle has not been registered or manufactured", snackbar(activity));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is already open before the first
        // back press.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Includes the Select placeholder at position 0, so the lists compare against the spinner
     * exactly as it is shown.
     */
    static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }
}
