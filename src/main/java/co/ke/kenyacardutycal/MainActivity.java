/*
 * Runs the main screen of a vehicle import tax calculator. Vehicle type, make, body, model and
 * engine size are chosen in cascading spinners filled from CarTaxDatabase. Each choice writes
 * shared activity fields and clears the choices below it, and the table queried follows three CRSP
 * flags restored from SharedPreferences in onCreate. The floating button checks those fields in
 * order, turns the picked manufacture date into a year-and-month age and maps that age to a
 * depreciation percentage for calculateTaxes, whose amounts go as JSON to ImportValuation. The
 * navigation menu holds the CRSP and registration switches and opens favourites through a
 * background task.
 */
package co.ke.kenyacardutycal;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.crsp.JulyCrspListener;
import app.crsp.RegisteredToggleListener;
import app.crsp.AprilCrspListener;
import app.crsp.MarchCrspListener;
import app.crsp.CarTaxDatabase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the navigation listener so that taps on drawer menu items reach
 * onNavigationItemSelected. onCreate registers the activity itself through
 * setNavigationItemSelectedListener(this).
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag for the Log.e trace lines written while the floating button computes the taxes.
     */
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Selection state shared by every spinner listener and the floating button. vehicleMake is
     * empty when nothing has been chosen since the last vehicle type change, and "Select" when the
     * placeholder item was picked; the checks below treat these two values differently. bodyType
     * and fuel are overwritten from the database row once an engine is known, and those row values
     * are what calculateTaxes receives.
     */
    public String vehicleType = "", vehicleMake = "", bodyType = "", vehicleModel = "", fuel = "";
    /**
     * CRSP of the chosen engine row, parsed from the database text. It is reset to 0 on each
     * vehicle type change and handed unchanged to calculateTaxes.
     */
    public Integer crsp = 0;
    /**
     * engineCapacity holds the picked capacity text; empty or "Select" mean none, and the floating
     * button refuses both. engineType holds the row's unit code, tested below against cc, hp, kw,
     * ele, non and axel. formattedCrsp is the grouped CRSP text shown in crspEditText.
     */
    public String engineCapacity = "", engineType = "", formattedCrsp;
    public TextView vehicleMakeTextView;
    public TextView vehicleModelTextView;
    public TextView vehicleTypeTextView;
    /**
     * Set in onCreate. A checked id of -1 is the "no vehicle type yet" test used by every touch
     * listener and by the floating button.
     */
    public RadioGroup vehicleTypeRadioGroup = null;
    /**
     * Makes for the current vehicle type and CRSP table. It is reloaded on each type change and
     * bound to makeSpinner.
     */
    public List<String> makeList;
    public EditText crspEditText;
    /**
     * Shared database handle. Every query in the listeners below runs on the main thread inside
     * its own open() and close() pair. The favourites task fetches a handle of its own through
     * getInstance.
     */
    public CarTaxDatabase database;
    public Spinner makeSpinner;
    public Spinner bodyTypeSpinner;
    public Spinner modelSpinner;
    public Spinner engineSizeSpinner;
    /**
     * Holds the last picked manufacture date and starts at the current date. The date picker opens
     * at this calendar's values and writes the picked day back into it.
     */
    public Calendar calendar;
    /**
     * Holds the manufacture date as dd/MM/yy text. The floating button parses this text, so an
     * empty field stops the calculation.
     */
    public EditText yearEditText;
    /**
     * Flags that choose which CRSP table the queries use. onCreate leaves exactly one of them
     * true. Every query site tests them in July, April, March order and falls back to
     * july2020Table when none is true.
     */
    public boolean useJuly2020Crsp = true;
    public boolean useApril2020Crsp = false;
    public boolean useMarch2019Crsp = false;
    /**
     * Loaded from preferences in onCreate. It picks between the two depreciation tables when the
     * floating button is pressed, and it decides whether calculateTaxes adds the rail levy and the
     * declaration fee.
     */
    public boolean previouslyRegistered = false;
    /**
     * Table names passed to every CarTaxDatabase query; the flags above choose among them.
     */
    public String july2020Table = "valuationjuly2020crsp";
    public String april2020Table = "valuationapril2020crsp";
    public String march2019Table = "valuationmarch2019crsp";
    /**
     * Label sent to ImportValuation as the "defaultCRSP" extra. onCreate sets it to match
     * whichever flag it leaves true.
     */
    public String defaultCrspLabel = "July 2020 CRSP";

    @Override
    public void onBackPressed() {
        // Back first closes the drawer at the start edge if it is open, and only then
        // leaves the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs the favourites query off the main thread while a spinner dialog is shown. AsyncTask
     * calls onPreExecute on the UI thread, then doInBackground on a worker thread, then
     * onPostExecute back on the UI thread with the list. The dialog therefore appears before the
     * query starts and is dismissed only after the result has been acted on.
     */
    public class LoadFavouritesTask extends AsyncTask<Void, Void, List<LinkedHashMap<String, String>>> {

        public final ProgressDialog progressDialog;
        public CarTaxDatabase database;


        /**
         * Built on the UI thread when the menu item is tapped, so the dialog gets the activity as
         * its context before any background work starts.
         */
        public LoadFavouritesTask() {
            progressDialog = new ProgressDialog(MainActivity.this);
            database = CarTaxDatabase.getInstance(MainActivity.this);
        }

        @Override
        public List<LinkedHashMap<String, String>> doInBackground(Void ... params) {
            List<LinkedHashMap<String, String>> favourites;
            // The database is opened only for this one read and closed before the list is
            // returned.
            this.database.open();
            favourites = this.database.getFavourites();
            this.database.close();
            return favourites;
        }

        @Override
        public void onPostExecute(List<LinkedHashMap<String, String>> carsList) {
            // Only the list's size is used here. An empty list shows a toast; otherwise the
            // favourites screen is started with no extras.
            if (carsList.size() == 0) {
                Toast.makeText(MainActivity.this, "No Favourite Cars Added Yet", Toast.LENGTH_LONG).show();
            } else {
                Intent favouriteCarsActivity = new Intent(MainActivity.this, FavouriteCarsActivityRecycler.class);
                MainActivity.this.startActivity(favouriteCarsActivity);
            }
            // Dismissed on both paths, after the toast or after the start request.
            this.progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            // The dialog is configured and shown before doInBackground runs, so it covers the
            // whole query.
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setTitle("Getting Favourite Cars.");
            this.progressDialog.setMessage("Loading.........");
            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Only the favourites item does any work. Every item, including the switch rows, closes
        // the drawer, and returning true tells NavigationView to show the item as selected.
        if (item.getItemId() == R.id.nav_favourites) {
            // A new task is created on each tap, because an AsyncTask instance can be executed
            // only once.
            new LoadFavouritesTask().execute();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every other item goes straight to the superclass. The about item starts AboutPage first
        // and then still returns the superclass result.
        if (item.getItemId() != R.id.about_menu) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, AboutPage.class));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wires the whole screen in one pass. The order is: toolbar and banner ad, then the
        // preference-backed switches, the date picker, the vehicle type radio group and the touch
        // listeners of the four spinners, and last the drawer toggle and the floating button. The
        // make spinner is first filled when a vehicle type is checked.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // MobileAds is initialised before the banner in the layout makes its first request.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        ((AdView) findViewById(R.id.adViewMainActivity)).loadAd(new AdRequest.Builder().build());
        // Initialize preferences
        SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // One editor is handed to all four switch listeners, each together with the activity.
        SharedPreferences.Editor mEditor = sharedPrefs.edit();
        // Resource booleans supply the values used before anything has been saved.
        boolean july2020CrspDefault = getResources().getBoolean(R.bool.use_july2020_crsp_default_key);
        boolean april2020CrspDefault = getResources().getBoolean(R.bool.use_april2020_crsp_default_key);
        boolean march2019CrspDefault = getResources().getBoolean(R.bool.use_march2019_crsp_default_key);
        boolean previouslyRegisteredDefault = getResources().getBoolean(R.bool.previously_registered_bol);
        // Each saved value falls back to its resource default when its key has never been written.
        boolean july2020Crsp = sharedPrefs.getBoolean(getString(R.string.july2020_crsp_key), july2020CrspDefault);
        boolean april2020Crsp = sharedPrefs.getBoolean(getString(R.string.april2020_crsp_key), april2020CrspDefault);
        boolean march2019Crsp = sharedPrefs.getBoolean(getString(R.string.march2019_crsp_key), march2019CrspDefault);
        boolean previouslyRegistered = sharedPrefs.getBoolean(getString(R.string.previously_registered_str), previouslyRegisteredDefault);
        // The switches are action views of navigation menu items, so they are reached through the
        // menu rather than through findViewById.
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        //we get reference to the switch button on the customized menu item
        CompoundButton july2020SwitchButton = (CompoundButton) menu.findItem(R.id.nav_use_july_2020_crsp).getActionView();
        CompoundButton april2020SwitchButton = (CompoundButton) menu.findItem(R.id.nav_use_april_2020_crsp).getActionView();
        CompoundButton march2019SwitchButton = (CompoundButton) menu.findItem(R.id.nav_use_march_2019_crsp).getActionView();
        CompoundButton previouslyRegisteredButton = (CompoundButton) menu.findItem(R.id.nav_previously_registered_vehicles).getActionView();
        // Previously Registered Switch
        if (previouslyRegistered) {
            // The field and the switch are set before the listener is attached below, so restoring
            // the saved state does not fire RegisteredToggleListener.
            this.previouslyRegistered = true;
            previouslyRegisteredButton.setChecked(true);
        } else {
            this.previouslyRegistered = false;
            previouslyRegisteredButton.setChecked(false);
        }
        previouslyRegisteredButton.setOnCheckedChangeListener(new RegisteredToggleListener(this, mEditor));
        // CRSP toggle methods
        if (july2020Crsp && !april2020Crsp && !march2019Crsp) { // Default
            this.useJuly2020Crsp = true;
            this.useApril2020Crsp = false;
            this.useMarch2019Crsp = false;
            if (!july2020SwitchButton.isChecked())
                july2020SwitchButton.setChecked(true);
            if (april2020SwitchButton.isChecked())
                april2020SwitchButton.setChecked(false);
            if (march2019SwitchButton.isChecked()) {
                july2020SwitchButton.setChecked(false);
            }
            // The label must match the table in use, because it travels with the results to
            // ImportValuation.
            this.defaultCrspLabel = "July 2020 CRSP";
        } else if (!july2020Crsp && april2020Crsp && !march2019Crsp) {
            this.useJuly2020Crsp = false;
            this.useApril2020Crsp = true;
            this.useMarch2019Crsp = false;
            if (july2020SwitchButton.isChecked()) {
                july2020SwitchButton.setChecked(false);
            }
            if (!april2020SwitchButton.isChecked()) {
                april2020SwitchButton.setChecked(true);
            }
            if (march2019SwitchButton.isChecked()) {
                july2020SwitchButton.setChecked(false);
            }
            this.defaultCrspLabel = "April 2020 CRSP";
        } else if (!july2020Crsp && !april2020Crsp && march2019Crsp) {
            this.useJuly2020Crsp = false;
            this.useApril2020Crsp = false;
            this.useMarch2019Crsp = true;
            if (july2020SwitchButton.isChecked()) {
                july2020SwitchButton.setChecked(false);
            }
            if (april2020SwitchButton.isChecked()) {
                april2020SwitchButton.setChecked(false);
            }
            if (!march2019SwitchButton.isChecked()) {
                march2019SwitchButton.setChecked(true);
            }
            this.defaultCrspLabel = "March 2019 CRSP";
        } else {
            this.useJuly2020Crsp = true;
            this.useApril2020Crsp = false;
            this.useMarch2019Crsp = false;
            if (!july2020SwitchButton.isChecked()) {
                july2020SwitchButton.setChecked(true);
            }
            if (april2020SwitchButton.isChecked()) {
                april2020SwitchButton.setChecked(false);
            }
            if (march2019SwitchButton.isChecked()) {
                march2019SwitchButton.setChecked(false);
            }
            this.defaultCrspLabel = "July 2020 CRSP";
        }
        // Each listener receives the activity, the other two switches, the shared editor and its
        // own switch.
        july2020SwitchButton.setOnCheckedChangeListener(new JulyCrspListener(this, april2020SwitchButton, march2019SwitchButton, mEditor, july2020SwitchButton));
        april2020SwitchButton.setOnCheckedChangeListener(new AprilCrspListener(this, july2020SwitchButton, march2019SwitchButton, mEditor, april2020SwitchButton));
        march2019SwitchButton.setOnCheckedChangeListener(new MarchCrspListener(this, july2020SwitchButton, april2020SwitchButton, mEditor, march2019SwitchButton));
        // The database handle and the calendar must exist before any callback below runs, since
        // every callback reads them.
        this.database = CarTaxDatabase.getInstance(this);
        this.calendar = Calendar.getInstance();
        this.yearEditText = findViewById(R.id.year_of_manufacture_edit_text);
        // Copies the picked year, month and day into the shared calendar. monthOfYear is
        // zero-based, as Calendar.MONTH expects, so it is stored unchanged. The result is shown in
        // the same dd/MM/yy pattern that calculateAgeDifference parses.
        final DatePickerDialog.OnDateSetListener date =  new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy", Locale.US);
                yearEditText.setText(format.format(calendar.getTime()));
            }

        };
        // The picker opens at the calendar's current fields, so it reopens on the last picked date
        // rather than on today.
        yearEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MainActivity.this, R.style.MySpinnerDatePickerStyle, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // These labels turn red when a check fails and return to black on a later valid touch or a
        // type change.
        this.vehicleTypeTextView =  findViewById(R.id.vehicle_type_text_view);
        this.vehicleMakeTextView = findViewById(R.id.vehicle_make_textView);
        this.vehicleModelTextView = findViewById(R.id.vehicle_model_textView);
        this.makeSpinner = findViewById(R.id.vehicle_make_spinner);
        this.bodyTypeSpinner = findViewById(R.id.vehicle_body_type_spinner);
        this.modelSpinner = findViewById(R.id.vehicle_model_spinner);
        this.engineSizeSpinner = findViewById(R.id.engine_size_spinner);
        this.crspEditText = findViewById(R.id.crsp_edit_text_view);
        this.vehicleTypeRadioGroup = findViewById(R.id.radioGroup);
        // Fires on each check change. The checked button's position in the group, not its id,
        // picks the vehicle type, so reordering the buttons in the layout changes which type each
        // one maps to.
        this.vehicleTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup arg0, int id) {
                vehicleTypeTextView.setTextColor(Color.BLACK);
                RadioButton radioButton = arg0.findViewById(id);
                // Position 1 is motorcycle, 2 is trailer, 3 is tractor, and any other position,
                // including 0, is car.
                switch (vehicleTypeRadioGroup.indexOfChild(radioButton)) {
                    case 1:
                        // Switching type clears make, body, model, fuel, all dependent spinners
                        // and the CRSP text, and sets labels back to black. Selections
                        // from the previous type never carry over.
                        vehicleType = "motorcycle";
                        vehicleMake = "";
                        bodyType = "";
                        vehicleModel = "";
                        fuel = "";
                        makeSpinner.setAdapter(null);
                        bodyTypeSpinner.setAdapter(null);
                        modelSpinner.setAdapter(null);
                        engineSizeSpinner.setAdapter(null);
                        crspEditText.setText(null);
                        vehicleMakeTextView.setTextColor(Color.BLACK);
                        vehicleModelTextView.setTextColor(Color.BLACK);
                        break;
                    case 2:
                        vehicleType = "trailer";
                        vehicleMake = "";
                        bodyType = "";
                        vehicleModel = "";
                        fuel = "";
                        makeSpinner.setAdapter(null);
                        bodyTypeSpinner.setAdapter(null);
                        modelSpinner.setAdapter(null);
                        engineSizeSpinner.setAdapter(null);
                        crspEditText.setText(null);
                        vehicleMakeTextView.setTextColor(Color.BLACK);
                        vehicleModelTextView.setTextColor(Color.BLACK);
                        break;
                    case 3:
                        vehicleType = "tractor";
                        vehicleMake = "";
                        bodyType = "";
                        vehicleModel = "";
                        fuel = "";
                        makeSpinner.setAdapter(null);
                        bodyTypeSpinner.setAdapter(null);
                        modelSpinner.setAdapter(null);
                        engineSizeSpinner.setAdapter(null);
                        crspEditText.setText(null);
                        vehicleMakeTextView.setTextColor(Color.BLACK);
                        vehicleModelTextView.setTextColor(Color.BLACK);
                        break;
                    default:
                        vehicleType = "car";
                        vehicleMake = "";
                        bodyType = "";
                        vehicleModel = "";
                        fuel = "";
                        makeSpinner.setAdapter(null);
                        bodyTypeSpinner.setAdapter(null);
                        modelSpinner.setAdapter(null);
                        engineSizeSpinner.setAdapter(null);
                        crspEditText.setText(null);
                        vehicleMakeTextView.setTextColor(Color.BLACK);
                        vehicleModelTextView.setTextColor(Color.BLACK);
                        break;
                }
                // After the clearing, crsp goes back to 0. The makes for the new type are then
                // read from the table the flags choose and bound with a new adapter.
                crsp = 0;
                database.open();
                if (useJuly2020Crsp) {
                    makeList =  database.getMakes(july2020Table, vehicleType);
                } else if (useApril2020Crsp) {
                    makeList =  database.getMakes(april2020Table, vehicleType);
                } else if (useMarch2019Crsp) {
                    makeList =  database.getMakes(march2019Table, vehicleType);
                } else {
                    makeList =  database.getMakes(july2020Table, vehicleType);
                }
                database.close();
                ArrayAdapter<String> dataAdapter = new ArrayAdapter(MainActivity.this, 
                        android.R.layout.simple_spinner_item, makeList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                makeSpinner.setAdapter(dataAdapter);
            }
        });
        // The item listener is installed on the finger-up touch only (ACTION_UP), and only once a
        // vehicle type is chosen. Returning false lets the spinner still open its list. Each touch
        // replaces the previous listener.
        this.makeSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View spinnerview, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // -1 is RadioGroup's value for no checked button. The snackbar and the red
                    // label point the user back to the type choice, and no item listener is
                    // installed.
                    if (vehicleTypeRadioGroup.getCheckedRadioButtonId() == -1) {
                        Snackbar.make(spinnerview, "Please select a Vehicle Type above", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        vehicleTypeTextView.setTextColor(Color.RED);
                    } else {
                        vehicleMakeTextView.setTextColor(Color.BLACK);
                        // Choosing a make clears model and body first. It then loads body types
                        // and models for the new make from the same table, so the model list
                        // starts without a body filter. Engine and CRSP are cleared on every
                        // selection, placeholder included.
                        makeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                vehicleTypeTextView.setTextColor(Color.BLACK);
                                // The selected item's text, not its position, drives the lookups,
                                // so the "Select" placeholder is recognised by its text.
                                String selectedMake = makeSpinner.getSelectedItem().toString();
                                modelSpinner.setAdapter(null);
                                bodyTypeSpinner.setAdapter(null);
                                // Picking the placeholder stores "Select" as the make. The later
                                // spinners and the floating button read that as a make not yet
                                // chosen, which is different from the empty string left by a type
                                // change.
                                if (!selectedMake.equals("Select")) {
                                    List<String> bodyTypes;
                                    vehicleMake = selectedMake;
                                    database.open();
                                    if (useJuly2020Crsp) {
                                        bodyTypes =  database.getBodyTypes(july2020Table, vehicleType, vehicleMake);
                                    } else if (useApril2020Crsp) {
                                        bodyTypes =  database.getBodyTypes(april2020Table, vehicleType, vehicleMake);
                                    } else if (useMarch2019Crsp) {
                                        bodyTypes =  database.getBodyTypes(march2019Table, vehicleType, vehicleMake);
                                    } else {
                                        bodyTypes =  database.getBodyTypes(july2020Table, vehicleType, vehicleMake);
                                    }
                                    database.close();
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter(MainActivity.this, 
                                            android.R.layout.simple_spinner_item, bodyTypes);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    bodyTypeSpinner.setAdapter(dataAdapter);
                                    // Models are loaded here without a body filter; picking a body
                                    // later narrows them.
                                    List<String> vehicleModelArray;
                                    database.open();
                                    if (useJuly2020Crsp) {
                                        vehicleModelArray =  database.getModels(july2020Table, vehicleType, vehicleMake);
                                    } else if (useApril2020Crsp) {
                                        vehicleModelArray =  database.getModels(april2020Table, vehicleType, vehicleMake);
                                    } else if (useMarch2019Crsp) {
                                        vehicleModelArray =  database.getModels(march2019Table, vehicleType, vehicleMake);
                                    } else {
                                        vehicleModelArray =  database.getModels(july2020Table, vehicleType, vehicleMake);
                                    }
                                    database.close();
                                    ArrayAdapter<String> modelAdapter = new ArrayAdapter(MainActivity.this, 
                                            android.R.layout.simple_spinner_item, vehicleModelArray);
                                    modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    modelSpinner.setAdapter(modelAdapter);
                                } else {
                                    vehicleMake = "Select";
                                    bodyTypeSpinner.setAdapter(null);
                                    modelSpinner.setAdapter(null);
                                }
                                engineSizeSpinner.setAdapter(null);
                                crspEditText.setText(null);
                            }

                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                    }
                }
                return false;
            }
        });
        // Checks run in order and the first true one wins. Type and make both missing turns both
        // labels red. Make missing alone turns only the make label red.
        this.bodyTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View spinnerview, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (vehicleTypeRadioGroup.getCheckedRadioButtonId() == -1 && vehicleMake.equals("")) {
                        Snackbar.make(spinnerview, "Please select a Vehicle Type and Make above", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        vehicleTypeTextView.setTextColor(Color.RED);
                        vehicleMakeTextView.setTextColor(Color.RED);
                    } else if (vehicleTypeRadioGroup.getCheckedRadioButtonId() != -1 && vehicleMake.equals("")) {
                        Snackbar.make(spinnerview, "Please select a Vehicle Make", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        vehicleMakeTextView.setTextColor(Color.RED);
                    } else if (vehicleTypeRadioGroup.getCheckedRadioButtonId() == -1 || !vehicleMake.equals("Select")) {
                        vehicleTypeTextView.setTextColor(Color.BLACK);
                        vehicleMakeTextView.setTextColor(Color.BLACK);
                        // Installs the body item listener. "Select" leaves the models as they are.
                        // "All" reloads every model for the make without changing bodyType. Any
                        // other body is stored and used to filter the models. Engine and CRSP are
                        // cleared in every case.
                        bodyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                String selectedBodyType = bodyTypeSpinner.getSelectedItem().toString();
                                List<String> vehicleModelArray;
                                ArrayAdapter<String> modelAdapter;
                                if (!selectedBodyType.equals("Select")) {
                                    if (selectedBodyType.equals("All")) {
                                        modelSpinner.setAdapter(null);
                                        database.open();
                                        if (useJuly2020Crsp) {
                                            vehicleModelArray =  database.getModels(july2020Table, vehicleType, vehicleMake);
                                        } else if (useApril2020Crsp) {
                                            vehicleModelArray =  database.getModels(april2020Table, vehicleType, vehicleMake);
                                        } else if (useMarch2019Crsp) {
                                            vehicleModelArray =  database.getModels(march2019Table, vehicleType, vehicleMake);
                                        } else {
                                            vehicleModelArray =  database.getModels(july2020Table, vehicleType, vehicleMake);
                                        }
                                        database.close();
                                        modelAdapter =  new ArrayAdapter(MainActivity.this, 
                                                android.R.layout.simple_spinner_item, vehicleModelArray);
                                        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        modelSpinner.setAdapter(modelAdapter);
                                    } else {
                                        // This is the only body choice that writes bodyType. A
                                        // later engine row overwrites it with the row's own body,
                                        // and that is the value calculateTaxes receives.
                                        bodyType = selectedBodyType;
                                        database.open();
                                        if (useJuly2020Crsp) {
                                            vehicleModelArray =  database.getModelsByBodyType(july2020Table, vehicleType, vehicleMake, bodyType);
                                        } else if (useApril2020Crsp) {
                                            vehicleModelArray =  database.getModelsByBodyType(april2020Table, vehicleType, vehicleMake, bodyType);
                                        } else if (useMarch2019Crsp) {
                                            vehicleModelArray =  database.getModelsByBodyType(march2019Table, vehicleType, vehicleMake, bodyType);
                                        } else {
                                            vehicleModelArray =  database.getModelsByBodyType(july2020Table, vehicleType, vehicleMake, bodyType);
                                        }
                                        database.close();
                                        modelAdapter =  new ArrayAdapter(MainActivity.this, 
                                                android.R.layout.simple_spinner_item, vehicleModelArray);
                                        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        modelSpinner.setAdapter(modelAdapter);
                                    }
                                }
                                engineSizeSpinner.setAdapter(null);
                                crspEditText.setText(null);
                            }

                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                    } else {
                        Snackbar.make(spinnerview, "Please select a Vehicle Make", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        vehicleMakeTextView.setTextColor(Color.RED);
                    }
                }
                return false;
            }
        });
        this.modelSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View spinnerview, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Same gate as the body spinner but without the separate empty-make case. With
                    // a type checked and an empty make, the model listener is still installed.
                    if (vehicleTypeRadioGroup.getCheckedRadioButtonId() == -1 && vehicleMake.equals("")) {
                        Snackbar.make(spinnerview, "Please select a Vehicle Type, Make or Body Type above", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        vehicleTypeTextView.setTextColor(Color.RED);
                        vehicleMakeTextView.setTextColor(Color.RED);
                    } else if (vehicleTypeRadioGroup.getCheckedRadioButtonId() == -1 || !vehicleMake.equals("Select")) {
                        vehicleTypeTextView.setTextColor(Color.BLACK);
                        vehicleMakeTextView.setTextColor(Color.BLACK);
                        vehicleModelTextView.setTextColor(Color.BLACK);
                        // Looks up the engine rows for type, make and model. A single row fills
                        // every engine field at once and shows the CRSP straight away. Several
                        // rows fill the engine spinner with "Select" first and leave the CRSP to
                        // that spinner. No rows leave both cleared.
                        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                String selectedModel = modelSpinner.getSelectedItem().toString();
                                if (!selectedModel.equals("Select")) {
                                    LinkedHashMap<String, String> engineDetails;
                                    vehicleModel = selectedModel;
                                    // Cleared before the lookup, so a model with no engine rows
                                    // leaves engineCapacity empty and the floating button stops at
                                    // the engine check.
                                    engineCapacity = "";
                                    engineSizeSpinner.setAdapter(null);
                                    crspEditText.setText(null);
                                    database.open();
                                    List<String> engineCapacities = new ArrayList();
                                    ArrayList<LinkedHashMap<String, String>> engineSizes;
                                    if (useJuly2020Crsp) {
                                        engineSizes =  database.getEngineCapacities(july2020Table, vehicleType, vehicleMake, vehicleModel);
                                    } else if (useApril2020Crsp) {
                                        engineSizes =  database.getEngineCapacities(april2020Table, vehicleType, vehicleMake, vehicleModel);
                                    } else if (useMarch2019Crsp) {
                                        engineSizes =  database.getEngineCapacities(march2019Table, vehicleType, vehicleMake, vehicleModel);
                                    } else {
                                        engineSizes =  database.getEngineCapacities(july2020Table, vehicleType, vehicleMake, vehicleModel);
                                    }
                                    database.close();
                                    if (engineSizes.size() == 1) {
                                        engineDetails = engineSizes.get(0);
                                        // engineCapacities holds the one capacity, so the spinner
                                        // shows it as already chosen. Because engineCapacity is
                                        // also set here, the floating button can proceed even if
                                        // the engine spinner is never touched.
                                        engineCapacities.add(engineDetails.get("engcapacity"));
                                        engineType = engineDetails.get("engtype");
                                        engineCapacity = engineDetails.get("engcapacity");
                                        String crspEditTextString = engineDetails.get("crsp");
                                        fuel = engineDetails.get("fuel");
                                        bodyType = engineDetails.get("bodytype");
                                        // crsp must be whole-number text for parseInt.
                                        // formattedCrsp adds grouping, so in an English locale
                                        // 1250000 is shown as 1,250,000.
                                        crsp = Integer.parseInt(crspEditTextString);
                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        formattedCrsp = formatter.format(Double.parseDouble(crspEditTextString));
                                        // The label above the engine spinner changes with the
                                        // unit.
                                        TextView vehicleEngineSizeTV =  findViewById(R.id.vehicle_engine_size_textView);
                                        ArrayAdapter dataAdapter = new ArrayAdapter(MainActivity.this, 
                                                android.R.layout.simple_spinner_item, engineCapacities);
                                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        String selection = engineType;
                                        // c starts at a value that no case uses. The hash switch
                                        // narrows by the string's hashCode, and each case then
                                        // confirms the exact text with equals, so c changes only
                                        // for one of the six unit codes.
                                        char c = 65535;
                                        switch (selection.hashCode()) {
                                            case 3008286:
                                                if (selection.equals("axel")) {
                                                    c = 5;
                                                }
                                                break;
                                            case 3168:
                                                if (selection.equals("cc")) {
                                                    c = 0;
                                                }
                                                break;
                                            case 3336:
                                                if (selection.equals("hp")) {
                                                    c = 1;
                                                }
                                                break;
                                            case 3436:
                                                if (selection.equals("kw")) {
                                                    c = 2;
                                                }
                                                break;
                                            case 100510:
                                                if (selection.equals("ele")) {
                                                    c = 3;
                                                }
                                                break;
                                            case 109261:
                                                if (selection.equals("non")) {
                                                    c = 4;
                                                }
                                                break;
                                        }
                                        // Each known unit sets the engine-size label, and every
                                        // unit except ele also binds the one-item spinner. An
                                        // unknown unit returns before the CRSP text is shown,
                                        // although crsp and the other fields are already set.
                                        switch (c) {
                                            case 0:
                                                vehicleEngineSizeTV.setText(R.string.display_eng_size_cc);
                                                engineSizeSpinner.setAdapter(dataAdapter);
                                                break;
                                            case 1:
                                                vehicleEngineSizeTV.setText(R.string.display_eng_size_hp);
                                                engineSizeSpinner.setAdapter(dataAdapter);
                                                break;
                                            case 2:
                                                vehicleEngineSizeTV.setText(R.string.display_eng_size_kw);
                                                engineSizeSpinner.setAdapter(dataAdapter);
                                                break;
                                            case 3:
                                                vehicleEngineSizeTV.setText(R.string.display_eng_size_elec);
                                                break;
                                            case 4:
                                                vehicleEngineSizeTV.setText(R.string.display_eng_size_non);
                                                engineSizeSpinner.setAdapter(dataAdapter);
                                                break;
                                            case 5:
                                                vehicleEngineSizeTV.setText(R.string.display_eng_size_axel);
                                                engineSizeSpinner.setAdapter(dataAdapter);
                                                break;
                                            default:
                                                return;
                                        }
                                        crspEditText.setText(formattedCrsp);
                                    } else if (engineSizes.size() > 1) {
                                        // The leading "Select" placeholder makes the user pick a
                                        // capacity, and that pick fills the CRSP through the
                                        // engine listener.
                                        ArrayList<String> engineSize = new ArrayList();
                                        engineSize.add("Select");
                                        for (LinkedHashMap<String, String> engineRow : engineSizes) {
                                            engineSize.add( engineRow.get("engcapacity"));
                                        }
                                        ArrayAdapter dataAdapter =  new ArrayAdapter(MainActivity.this, 
                                                android.R.layout.simple_spinner_item, engineSize);
                                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        engineSizeSpinner.setAdapter(dataAdapter);
                                    }
                                } else {
                                    // The model placeholder marks engineCapacity as "Select",
                                    // which the floating button rejects.
                                    engineCapacity = "Select";
                                    engineSizeSpinner.setAdapter(null);
                                    crspEditText.setText(null);
                                }
                            }

                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                    } else {
                        Snackbar.make(spinnerview, "Please select a Vehicle Make or Body Type above", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        vehicleMakeTextView.setTextColor(Color.RED);
                    }
                }
                return false;
            }
        });
        this.engineSizeSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View spinnerView, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Four checks run in order: nothing chosen, type only, type with the make
                    // placeholder, then a pass condition. Only a checked type with both make and
                    // model equal to "Select" falls to the final else.
                    if (vehicleTypeRadioGroup.getCheckedRadioButtonId() == -1 && vehicleMake.equals("") && vehicleModel.equals("")) {
                        Snackbar.make(spinnerView, "Please select a Vehicle Type, Make and Model above", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        vehicleTypeTextView.setTextColor(Color.RED);
                        vehicleMakeTextView.setTextColor(Color.RED);
                        vehicleModelTextView.setTextColor(Color.RED);
                    } else if (vehicleTypeRadioGroup.getCheckedRadioButtonId() != -1 && vehicleMake.equals("") && vehicleModel.equals("")) {
                        Snackbar.make(spinnerView, "Please select a Vehicle Type, Make and Model above", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        vehicleMakeTextView.setTextColor(Color.RED);
                        vehicleModelTextView.setTextColor(Color.RED);
                    } else if (vehicleTypeRadioGroup.getCheckedRadioButtonId() != -1 && vehicleMake.equals("Select") && vehicleModel.equals("")) {
                        Toast.makeText(MainActivity.this, "Please select a Vehicle Make and Model", Toast.LENGTH_LONG).show();
                        vehicleMakeTextView.setTextColor(Color.RED);
                        vehicleModelTextView.setTextColor(Color.RED);
                    } else if (vehicleTypeRadioGroup.getCheckedRadioButtonId() == -1 || !vehicleMake.equals("Select") || !vehicleModel.equals("Select")) {
                        vehicleTypeTextView.setTextColor(Color.BLACK);
                        vehicleMakeTextView.setTextColor(Color.BLACK);
                        vehicleModelTextView.setTextColor(Color.BLACK);
                        // The engine listener fetches the row for the picked capacity and copies
                        // its unit, fuel, body and CRSP into the fields. It then sets the label by
                        // unit, as the model listener does.
                        engineSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                ((TextView) engineSizeSpinner.getChildAt(0)).setTextSize(14.0f);
                                String selectedEngineSize = engineSizeSpinner.getSelectedItem().toString();
                                if (!selectedEngineSize.equals("Select")) {
                                    LinkedHashMap<String, String> engineDetails;
                                    crspEditText.setText(null);
                                    database.open();
                                    if (useJuly2020Crsp) {
                                        engineDetails =  database.getEngineDetails(july2020Table, vehicleType, vehicleMake, vehicleModel, selectedEngineSize);
                                    } else if (useApril2020Crsp) {
                                        engineDetails =  database.getEngineDetails(april2020Table, vehicleType, vehicleMake, vehicleModel, selectedEngineSize);
                                    } else if (useMarch2019Crsp) {
                                        engineDetails =  database.getEngineDetails(march2019Table, vehicleType, vehicleMake, vehicleModel, selectedEngineSize);
                                    } else {
                                        engineDetails =  database.getEngineDetails(july2020Table, vehicleType, vehicleMake, vehicleModel, selectedEngineSize);
                                    }
                                    database.close();
                                    engineType = engineDetails.get("engtype");
                                    // engineCapacity takes the spinner text, so it is exactly the
                                    // value the lookup matched.
                                    engineCapacity = selectedEngineSize;
                                    String crspEditTextString = engineDetails.get("crsp");
                                    fuel = engineDetails.get("fuel");
                                    bodyType = engineDetails.get("bodytype");
                                    crsp = Integer.parseInt(crspEditTextString);
                                    DecimalFormat formatter = new DecimalFormat("#,###");
                                    formattedCrsp = formatter.format(Double.parseDouble(crspEditTextString));
                                    TextView vehicleEngineSizeTV = findViewById(R.id.vehicle_engine_size_textView);
                                    String selection = engineType;
                                    char c = 65535;
                                    switch (selection.hashCode()) {
                                        case 3008286:
                                            if (selection.equals("axel")) {
                                                c = 5;
                                            }
                                            break;
                                        case 3168:
                                            if (selection.equals("cc")) {
                                                c = 0;
                                            }
                                            break;
                                        case 3336:
                                            if (selection.equals("hp")) {
                                                c = 1;
                                            }
                                            break;
                                        case 3436:
                                            if (selection.equals("kw")) {
                                                c = 2;
                                            }
                                            break;
                                        case 100510:
                                            if (selection.equals("ele")) {
                                                c = 3;
                                            }
                                            break;
                                        case 109261:
                                            if (selection.equals("non")) {
                                                c = 4;
                                            }
                                            break;
                                    }

                                    // Unlike the model listener, this switch binds no adapter. An
                                    // unknown unit still returns before the CRSP text is set.
                                    switch (c) {
                                        case 0:
                                            vehicleEngineSizeTV.setText(R.string.display_eng_size_cc);
                                            break;
                                        case 1:
                                            vehicleEngineSizeTV.setText(R.string.display_eng_size_hp);
                                            break;
                                        case 2:
                                            vehicleEngineSizeTV.setText(R.string.display_eng_size_kw);
                                            break;
                                        case 3:
                                            vehicleEngineSizeTV.setText(R.string.display_eng_size_elec);
                                            break;
                                        case 4:
                                            vehicleEngineSizeTV.setText(R.string.display_eng_size_non);
                                            break;
                                        case 5:
                                            vehicleEngineSizeTV.setText(R.string.display_eng_size_axel);
                                            break;
                                        default:
                                            return;
                                    }
                                    crspEditText.setText(formattedCrsp);
                                } else {
                                    // Picking the placeholder empties engineCapacity, so the
                                    // floating button stops at the engine check.
                                    engineCapacity = "";
                                    crspEditText.setText(null);
                                }
                            }

                            public void onNothingSelected(AdapterView<?> arg0) {

                            }
                        });
                    } else {
                        Toast.makeText(MainActivity.this, "Please select a Vehicle Make and Model", Toast.LENGTH_LONG).show();
                        vehicleMakeTextView.setTextColor(Color.RED);
                        vehicleModelTextView.setTextColor(Color.RED);
                    }
                }
                return false;
            }
        });
        // The toggle links the toolbar's navigation button to the drawer, and syncState draws its
        // icon for the drawer's current state.
        DrawerLayout drawer =  findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle =  new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // The floating button runs the calculation. Checks go type, make, model, engine capacity,
        // then date. The first failure shows a snackbar, turns a label red where it names one, and
        // ends the click.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener(){

            // Used as the action of the over-age snackbar. It opens the start drawer when it is
            // closed and closes it when it is open.
            public class DrawerToggleClickListener implements View.OnClickListener {
                @Override
                public void onClick(View view) {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    if (!drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.openDrawer(GravityCompat.START);
                    } else {
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }
            }

            public void onClick(View view) {
                if (vehicleTypeRadioGroup.getCheckedRadioButtonId() == -1) {
                    Snackbar.make(view, "Please select a Vehicle Type", Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                    vehicleTypeTextView.setTextColor(Color.RED);
                } else if (vehicleMake.equals("Select") || vehicleMake.equals("")) {
                    Snackbar.make(view, "Please select a Vehicle Make", Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                    vehicleMakeTextView.setTextColor(Color.RED);
                } else if (vehicleModel.equals("Select") || vehicleModel.equals("")) {
                    Snackbar.make(view, "Please select a Vehicle Model", Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                    vehicleModelTextView.setTextColor(Color.RED);
                } else if (engineCapacity.equals("Select") || engineCapacity.equals("")) {
                    Snackbar.make(view, "Please select Engine Capacity", Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                    vehicleModelTextView.setTextColor(Color.RED);
                } else {
                    // The age starts at 0 years and 0 months, but it is either replaced by the
                    // parsed age or the click ends in the catch.
                    Integer kebsAgeLimitYear = 0,
                            kebsAgeLimitMonth = 0;
                    String totalTaxesAndLeviesJson;
                    DateFormat dateFormat;
                    String strDate = yearEditText.getText().toString();
                    // Today is written in the same dd/MM/yy pattern and parsed back in
                    // calculateAgeDifference, which drops the time of day so that only calendar
                    // fields are compared.
                    dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
                    Date currentDate = new Date();
                    String currentDateString = dateFormat.format(currentDate);
                    Integer depreciation = 0;
                    try {
                        // An empty or unparsable date field makes calculateAgeDifference throw.
                        // The catch asks for the date and ends the click, so no vehicle is priced
                        // as a brand-new one for want of a date.
                        LinkedHashMap<String, Integer> age = calculateAgeDifference(currentDateString, strDate);
                        kebsAgeLimitYear = age.get("year");
                        kebsAgeLimitMonth = age.get("month");
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Snackbar.make(view, "Please select Date of Manufacture", Snackbar.LENGTH_LONG)
                                .setAction("Action", null)
                                .show();
                        return;
                    }
                    if (crsp == null) {
                        String selectedVehicle = "", longToastMessage = "";
                        String vehicleTypeCase = vehicleType;
                        char c = 65535;
                        switch (vehicleTypeCase) {
                            case "tractor":
                                c = 0;
                                break;
                            case "trailer":
                                c = 1;
                                break;
                            case "car":
                                c = 2;
                                break;
                            case "motorcycle":
                                c = 3;
                                break;
                            default:
                                break;
                        }
                        switch (c) {
                            case 0:
                                selectedVehicle = "Please select a tractor model to proceed";
                                longToastMessage = "No tractor model selected";
                                break;
                            case 1:
                                selectedVehicle = "Please select a trailer model to proceed";
                                longToastMessage = "No trailer model selected";
                                break;
                            case 2:
                                selectedVehicle = "Please select a vehicle model to proceed";
                                longToastMessage = "No vehicle model selected";
                                break;
                            case 3:
                                selectedVehicle = "Please select a motorcycle model to proceed";
                                longToastMessage = "No motorcycle model selected";
                                break;
                        }
                        Snackbar.make(view, String.format(selectedVehicle, String.valueOf(kebsAgeLimitYear)), Snackbar.LENGTH_LONG)
                                .setAction("Action", null)
                                .show();
                        // A long toast, centred, repeats the snackbar message.
                        Toast toast = Toast.makeText(MainActivity.this, longToastMessage, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    } else {
                        // Traces the computed age and the picked date at error level before
                        // pricing.
                        Log.e(TAG, String.format("Year %d month %d", kebsAgeLimitYear, kebsAgeLimitMonth));
                        Log.e(TAG, String.format("Selected %s calendar date", strDate));
                        // Taxes; levies use the preference value read when the activity was created
                        if (!MainActivity.this.previouslyRegistered) {
                            Log.e(TAG, "!previouslyRegisteredisChecked");
                            // Not previously registered: ages of 0 to 7 whole years are priced.
                            // Eight or more years with a non-negative month count are refused with
                            // a snackbar. A negative year comes from a date later than today.
                            if (kebsAgeLimitYear < 8 && kebsAgeLimitYear >= 0) {
                                Log.e(TAG, "kebsAgeLimitYear < 8 && kebsAgeLimitYear >= 0");
                                // Year 0 gives 5 up to six months and 10 after that. Year 1, and
                                // year 2 with zero or negative months, give 15; year 2 with months
                                // gives 20. Because year 2 is caught by the 1-2 range, each later
                                // range sees only its upper year. From year 3 to 7 the result is
                                // 10 times (year minus 1) with zero or negative months, and 10
                                // more otherwise.
                                if (kebsAgeLimitYear == 0) {
                                    depreciation = kebsAgeLimitMonth <= 6 ? 5 : 10;
                                } else if (kebsAgeLimitYear >= 1 && kebsAgeLimitYear <= 2) {
                                    depreciation = kebsAgeLimitYear != 2 || kebsAgeLimitMonth <= 0 ? 15 : 20;
                                } else if (kebsAgeLimitYear >= 2 && kebsAgeLimitYear <= 3) {
                                    depreciation = kebsAgeLimitMonth <= 0 ? 20 : 30;
                                } else if (kebsAgeLimitYear >= 3 && kebsAgeLimitYear <= 4) {
                                    depreciation = kebsAgeLimitMonth <= 0 ? 30 : 40;
                                } else if (kebsAgeLimitYear >= 4 && kebsAgeLimitYear <= 5) {
                                    depreciation = kebsAgeLimitMonth <= 0 ? 40 : 50;
                                } else if (kebsAgeLimitYear >= 5 && kebsAgeLimitYear <= 6) {
                                    depreciation = kebsAgeLimitMonth <= 0 ? 50 : 60;
                                } else if (kebsAgeLimitYear >= 6 && kebsAgeLimitYear <= 7) {
                                    depreciation = kebsAgeLimitMonth <= 0 ? 60 : 70;
                                }
                                // Example: 3 years 4 months picks 30, so 0.30 is passed. The crsp
                                // and the age are added to the returned map before Gson serialises
                                // it, and the JSON object keeps the map's insertion order.
                                LinkedHashMap<String, Integer> taxesAndLevies = calculateTaxes(vehicleType, engineType, crsp,
                                        engineCapacity, fuel, bodyType, (depreciation.doubleValue() / 100.0d), previouslyRegistered);
                                taxesAndLevies.put("crsp", crsp);
                                taxesAndLevies.put("kebsAgeLimitYear", kebsAgeLimitYear);
                                taxesAndLevies.put("kebsAgeLimitMonth", kebsAgeLimitMonth);
                                totalTaxesAndLeviesJson = new Gson().toJson(taxesAndLevies);
                                // Make, model, the CRSP label and the JSON amounts are the only
                                // extras the results screen receives.
                                Intent importValuationPage = new Intent(MainActivity.this, ImportValuation.class);
                                importValuationPage.putExtra("vehicleMake", vehicleMake);
                                importValuationPage.putExtra("vehicleModel", vehicleModel);
                                importValuationPage.putExtra("defaultCRSP", defaultCrspLabel);
                                importValuationPage.putExtra("totalTaxesAndLeviesJson", totalTaxesAndLeviesJson);
                                startActivity(importValuationPage);
                                return;
                            } else if (kebsAgeLimitYear >= 8 && kebsAgeLimitMonth >= 0) {
                                Log.e(TAG, "kebsAgeLimitYear > 8");
                                // The snackbar action runs DrawerToggleClickListener, which
                                // toggles the drawer the message refers to.
                                Snackbar.make(view, String.format(Locale.US, "Vehicle registration year %d exceeds 8 year importation limit, enable previously registered vehicles", kebsAgeLimitYear), Snackbar.LENGTH_LONG)
                                        .setAction("Action", new DrawerToggleClickListener()).show();
                                return;
                            } else if (kebsAgeLimitYear < 0) {
                                Log.e(TAG, "kkebsAgeLimitYear < 0");
                                Snackbar.make(view, "Vehicle has not been registered or manufactured", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null)
                                        .show();
                                return;
                            } else {
                                // Left only for eight or more years with a negative month count,
                                // which returns without a message.
                                return;
                            }
                        } else {
                            // Previously registered: any non-negative age is priced. Years 0 and 1
                            // give 20. Each overlapping range sees only its upper year, so year 10
                            // falls in the 9-10 range: 10 years 3 months gives 86 and 10 years 0
                            // months gives 89. Only ages over 15 years reach the last branch,
                            // which gives 60.
                            if (kebsAgeLimitYear >= 0) {
                                Log.e(TAG, "else");
                                if (kebsAgeLimitYear == 0) {
                                    depreciation = 20;
                                } else if (kebsAgeLimitYear >= 1 && kebsAgeLimitYear <= 2) {
                                    depreciation = kebsAgeLimitYear != 2 || kebsAgeLimitMonth != 0 ? 20 : 35;
                                } else if (kebsAgeLimitYear >= 2 && kebsAgeLimitYear <= 3) {
                                    depreciation = kebsAgeLimitMonth != 0 ? 35 : 50;
                                } else if (kebsAgeLimitYear >= 3 && kebsAgeLimitYear <= 4) {
                                    depreciation = kebsAgeLimitMonth != 0 ? 50 : 60;
                                } else if (kebsAgeLimitYear >= 4 && kebsAgeLimitYear <= 5) {
                                    depreciation = kebsAgeLimitMonth == 0 ? 70 : 60;
                                } else if (kebsAgeLimitYear >= 5 && kebsAgeLimitYear <= 6) {
                                    depreciation = kebsAgeLimitMonth != 0 ? 70 : 75;
                                } else if (kebsAgeLimitYear >= 6 && kebsAgeLimitYear <= 7) {
                                    depreciation = kebsAgeLimitMonth != 0 ? 75 : 80;
                                } else if (kebsAgeLimitYear >= 7 && kebsAgeLimitYear <= 8) {
                                    depreciation = kebsAgeLimitMonth != 0 ? 80 : 83;
                                } else if (kebsAgeLimitYear >= 8 && kebsAgeLimitYear <= 9) {
                                    depreciation = kebsAgeLimitMonth != 0 ? 83 : 86;
                                } else if (kebsAgeLimitYear >= 9 && kebsAgeLimitYear <= 10) {
                                    depreciation = kebsAgeLimitMonth != 0 ? 86 : 89;
                                } else if (kebsAgeLimitYear >= 10 && kebsAgeLimitYear <= 11) {
                                    depreciation = kebsAgeLimitMonth != 0 ? 89 : 90;
                                } else if (kebsAgeLimitYear >= 11 && kebsAgeLimitYear <= 12) {
                                    depreciation = kebsAgeLimitMonth != 0 ? 90 : 91;
                                } else if (kebsAgeLimitYear >= 12 && kebsAgeLimitYear <= 13) {
                                    depreciation = kebsAgeLimitMonth != 0 ? 91 : 92;
                                } else if (kebsAgeLimitYear >= 13 && kebsAgeLimitYear <= 14) {
                                    depreciation = kebsAgeLimitMonth != 0 ? 92 : 93;
                                } else if (kebsAgeLimitYear >= 14 && kebsAgeLimitYear <= 15) {
                                    depreciation = kebsAgeLimitMonth == 0 ? 94 : 93;
                                } else if (kebsAgeLimitYear > 15) {
                                    depreciation = 60;
                                }
                                // Same packaging and hand-off as the unregistered path.
                                // calculateTaxes receives true here, so the rail levy and the
                                // declaration fee stay 0.
                                LinkedHashMap<String, Integer> taxesAndLevies = calculateTaxes(vehicleType, engineType, crsp,
                                        engineCapacity, fuel, bodyType, (depreciation.doubleValue() / 100.0d), previouslyRegistered);
                                taxesAndLevies.put("crsp", crsp);
                                taxesAndLevies.put("kebsAgeLimitYear", kebsAgeLimitYear);
                                taxesAndLevies.put("kebsAgeLimitMonth", kebsAgeLimitMonth);
                                totalTaxesAndLeviesJson = new Gson().toJson(taxesAndLevies);
                                Intent importValuationPage = new Intent(MainActivity.this, ImportValuation.class);
                                importValuationPage.putExtra("vehicleMake", vehicleMake);
                                importValuationPage.putExtra("vehicleModel", vehicleModel);
                                importValuationPage.putExtra("defaultCRSP", defaultCrspLabel);
                                importValuationPage.putExtra("totalTaxesAndLeviesJson", totalTaxesAndLeviesJson);
                                startActivity(importValuationPage);
                            } else if (kebsAgeLimitYear < 0) {
                                Log.e(TAG, "kkebsAgeLimitYear < 0");
                                Snackbar.make(view, "Vehicle has not been registered or manufactured", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null)
                                        .show();
                                return;
                            }
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns whole years and a month count between two dd/MM/yy strings: the first is now, the
     * second the start. A ParseException from either string reaches the caller, which relies on it
     * to catch a missing date.
     */
    public LinkedHashMap<String, Integer> calculateAgeDifference(String currentDateString, String startDateString) throws ParseException {
        LinkedHashMap<String, Integer> yearAndMonth = new LinkedHashMap<>();
        int diffYear, diffMonth;
        // With the yy pattern, a two-digit year is placed within 80 years before and 20 years
        // after the moment this format is created.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        Date d1 = format.parse(currentDateString);
        Date d2 = format.parse(startDateString);
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(d1);
        Calendar cal2 = Calendar.getInstance(Locale.US);
        cal2.setTime(d2);
        // Raw differences come first. A start in October with now in February three calendar years
        // later gives year 3 and month 1 - 9 = -8. The adjustment below then makes that year 2 and
        // month 3 or 4.
        diffYear = cal.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        diffMonth = cal.get(Calendar.MONTH) - cal2.get(Calendar.MONTH);

        // Day of year of each date, compared only to tell whether the start's anniversary has come
        // yet in the current year.
        int currentDay = cal.get(Calendar.DAY_OF_YEAR),
                startDay = cal2.get(Calendar.DAY_OF_YEAR);

        // Day of year, not day of month, decides whether the last year is complete. When the start
        // day is later in its year than today is in this one, a year is taken off and the month
        // count is moved up by 12, less one when today's day of month is before the start's.
        // Example: start on 20 June, now 15 March four calendar years later. Year goes from 4 to
        // 3, and month goes from (2 - 5) = -3 to -3 + 12 - 1 = 8. On the same day of year nothing
        // is adjusted.
        if (startDay > currentDay) {
            diffYear -= 1;
            diffMonth += cal2.get(Calendar.DAY_OF_MONTH) > cal.get(Calendar.DAY_OF_MONTH) ? 11 : 12;
        }

        // Callers read "year" for the age band and "month" for the months left over within it.
        yearAndMonth.put("year", diffYear);
        yearAndMonth.put("month", diffMonth);

        return yearAndMonth;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu whose about item onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    // Tax calculation method
    public LinkedHashMap<String, Integer> calculateTaxes(String vehicleTypeCase, String engineTypeCase,
                                                         Integer crspValue, String engineCapacity,
                                                         String fuelCase, String bodyTypeCase,
                                                         double depreciation,
                                                         boolean previouslyRegisteredCase) {
        // Every amount starts at 0 and stays 0 when no branch matches, for example a cc car whose
        // body is in none of the lists. Each branch divides crspValue by 1.25, applies the
        // depreciation, and divides by a branch-specific chain of factors to get customValue. It
        // then multiplies forward: import duty at 0.25, excise on value plus duty, and VAT at 0.14
        // on the sum. Every multiplied amount is floored.
        int customValue = 0, importDuty = 0, exciseValue = 0, exciseDuty = 0, vatValue = 0, vat16 = 0;
        // The levies start at 0 and are set only for vehicles not previously registered.
        Integer standardRailLevy = 0, declarationFee = 0, totalTaxes, totalTaxesAndLevies;
        LinkedHashMap<String, Integer> taxesMap = new LinkedHashMap<>();
        // Body codes are matched exactly, case included, which is why several bodies appear in
        // more than one spelling. Fuel is compared exactly with "Petrol" and "Diesel".
        List<String> saloonBodies = Arrays.asList("COUPE", "Convertible", "Coupe", "D/C", "D/CAB", "DCAB",
                        "DOUBLE  CAB", "EST", "ESTATE", "EXT CAB", "HATCHBACK", "P/U", "P/UP", "P/Up",
                        "PICK UP", "PU", "PUP", "S/CAB", "S/CABIN", "S/WAGON", "SAL", "SALOON", "SCAB",
                        "SINGLE CAB", "SPORT", "SW", "VAN", "Van", "coupe"),
                busBodies = Arrays.asList("BUS", "Bus", "M/BU", "M/BUS", "MBUS", "MIXER", "Rigid",
                        "TIPPER", "TRK", "TRK MIXER", "TRK/MIXER", "TRUCK", "Tipper", "Truck"),
                primeMoverBodies = Arrays.asList("P/MOVER", "PM"),
                nonCcCarTypeEngines = Arrays.asList("hp", "non", "kw");
        // A car with a cc or ele unit enters this block. Cars rated in hp, non or kw go to the
        // next branch, and any other car unit, such as axel, matches nothing.
        if ((vehicleTypeCase.equals("car") && engineTypeCase.equals("cc")) ||
                (vehicleTypeCase.equals("car") && engineTypeCase.equals("ele"))) {
            if (engineTypeCase.equals("cc")) {
                // The capacity text must be a plain integer; otherwise parseInt throws
                // NumberFormatException.
                int engineCapacityValue = Integer.parseInt(engineCapacity);
                if (engineCapacityValue < 1500 && saloonBodies.contains(bodyTypeCase)) {
                    // Example with crspValue 1,000,000 and depreciation 0.30: the steps give
                    // 800,000, 560,000, 448,000 and 373,333.33, and customValue is 327,485. From
                    // there importDuty is 81,871, exciseValue 409,356, exciseDuty 81,871, vatValue
                    // 491,227 and vat16 68,771.
                    customValue = (int) Math.floor((((double) crspValue / 1.25) * (1 - depreciation))/ 1.25 / 1.2 / 1.14);
                    importDuty = (int) Math.floor(customValue * 0.25);
                    exciseValue = customValue + importDuty;
                    exciseDuty = (int) Math.floor(exciseValue * 0.2);
                    vatValue = exciseValue + exciseDuty;
                    vat16 = (int) Math.floor(vatValue * 0.14);
                } else if (engineCapacityValue >= 1500 && engineCapacityValue < 3000 &&
                        saloonBodies.contains(bodyTypeCase) && fuelCase.equals("Petrol") ||
                        (engineCapacityValue >= 1500 && engineCapacityValue < 2500) &&
                                saloonBodies.contains(bodyTypeCase) && fuelCase.equals("Diesel")) {
                    // Reached by saloon bodies on petrol from 1500 up to 2999 cc, or on diesel
                    // from 1500 up to 2499 cc, since && binds tighter than ||. Excise here is
                    // 0.25.
                    customValue = (int) Math.floor((((double) crspValue / 1.25) * (1 - depreciation))
                            / 1.25 / 1.25 / 1.14);
                    importDuty = (int) Math.floor(customValue * 0.25);
                    exciseValue = customValue + importDuty;
                    exciseDuty = (int) Math.floor(exciseValue * 0.25);
                    vatValue = exciseValue + exciseDuty;
                    vat16 = (int) Math.floor(vatValue * 0.14);
                } else if (engineCapacityValue >= 3000 && fuelCase.equals("Petrol") &&
                        saloonBodies.contains(bodyTypeCase) || (engineCapacityValue >= 2500) &&
                        fuelCase.equals("Diesel") && saloonBodies.contains(bodyTypeCase)) {
                    // Petrol from 3000 cc or diesel from 2500 cc on a saloon body, with excise at
                    // 0.35. A saloon body at 1500 cc or more with another fuel matches none of the
                    // three saloon branches and falls to the bus and prime mover tests.
                    customValue = (int) Math.floor((((double) crspValue / 1.25) * (1 - depreciation))
                            / 1.25 / 1.35 / 1.14);
                    importDuty = (int) Math.floor(customValue * 0.25);
                    exciseValue = customValue + importDuty;
                    exciseDuty = (int) Math.floor(exciseValue * 0.35);
                    vatValue = exciseValue + exciseDuty;
                    vat16 = (int) Math.floor(vatValue * 0.14);
                } else if (busBodies.contains(bodyTypeCase)) {
                    // Bus and truck bodies of any capacity or fuel: divided by 1.25 and 1.14 only,
                    // with excise at 0.2.
                    customValue = (int) Math.floor((((double) crspValue / 1.25) * (1 - depreciation))
                            / 1.25 / 1.14);
                    importDuty = (int) Math.floor(customValue * 0.25);
                    exciseValue = customValue + importDuty;
                    exciseDuty = (int) Math.floor(exciseValue * 0.2);
                    vatValue = exciseValue + exciseDuty;
                    vat16 = (int) Math.floor(vatValue * 0.14);
                } else if (primeMoverBodies.contains(bodyTypeCase) || bodyTypeCase.equals("AMB")) {
                    // Prime movers and AMB bodies carry no excise. exciseValue is still 0 here, so
                    // vatValue is just customValue plus importDuty.
                    customValue = (int) Math.floor((((double) crspValue / 1.25) * (1 - depreciation))
                            / 1.25 / 1.14);
                    importDuty = (int) Math.floor(customValue * 0.25);
                    vatValue = customValue + importDuty + exciseValue;
                    vat16 = (int) Math.floor(vatValue * 0.14);
                    exciseDuty = 0;
                }
            } else {
                // Electric car: divisors 1.25, 1.1 and 1.14, with excise at 0.1. engineCapacity is
                // not parsed on this path.
                customValue = (int) Math.floor((((double) crspValue / 1.25) * (1 - depreciation))
                        / 1.25 / 1.1 / 1.14);
                importDuty = (int) Math.floor(customValue * 0.25);
                exciseValue = customValue + importDuty;
                exciseDuty = (int) Math.floor(exciseValue * 0.1);
                vatValue = exciseValue + exciseDuty;
                vat16 = (int) Math.floor(vatValue * 0.14);
            }
        } else if (vehicleTypeCase.equals("car") && nonCcCarTypeEngines.contains(engineTypeCase)) {
            // Cars rated in hp, kw or non use the 0.2 excise with no capacity band and no body
            // test.
            customValue = (int) Math.floor((((double) crspValue / 1.25) * (1 - depreciation))
                    / 1.25 / 1.14);
            importDuty = (int) Math.floor(customValue * 0.25);
            exciseValue = customValue + importDuty;
            exciseDuty = (int) Math.floor(exciseValue * 0.2);
            vatValue = exciseValue + exciseDuty;
            vat16 = (int) Math.floor(vatValue * 0.14);
        } else if (vehicleTypeCase.equals("tractor")) {
            // Tractors use the same factors as the non-cc car branch, whatever their unit or body.
            customValue = (int) Math.floor((((double) crspValue / 1.25) * (1 - depreciation))
                    / 1.25 / 1.14);
            importDuty = (int) Math.floor(customValue * 0.25);
            exciseValue = customValue + importDuty;
            exciseDuty = (int) Math.floor(exciseValue * 0.2);
            vatValue = exciseValue + exciseDuty;
            vat16 = (int) Math.floor(vatValue * 0.14);
        } else if (vehicleTypeCase.equals("trailer")) {
            // Trailers skip the second 1.25 division and carry no excise. With exciseValue still
            // 0, VAT applies to customValue plus importDuty.
            customValue = (int) Math.floor((((double) crspValue / 1.25) * (1 - depreciation))
                    / 1.1 / 1.14);
            importDuty = (int) Math.floor(customValue * 0.25);
            vatValue = customValue + importDuty + exciseValue;
            vat16 = (int) Math.floor(vatValue * 0.14);
            exciseDuty = 0;
        } else if (vehicleTypeCase.equals("motorcycle")) {
            // Motorcycles pay a fixed excise of 10000, which enters the VAT base, while
            // exciseValue is reported as 0.
            customValue = (int) Math.floor((((double) crspValue / 1.25) * (1 - depreciation))
                    / 1.25 / 1.14);
            importDuty = (int) Math.floor(customValue * 0.25);
            exciseDuty = 10000;
            vatValue = customValue + importDuty + exciseDuty;
            vat16 = (int) Math.floor(vatValue * 0.14);
            exciseValue = 0;
        }
        // The levies are 2% and 3.5% of customValue, floored. With customValue 327,485 they come
        // to 6,549 and 11,461.
        if (!previouslyRegisteredCase) {
            standardRailLevy = (int) Math.floor(0.02 * customValue);
            declarationFee = (int) Math.floor(0.035 * customValue);
        }
        // Continuing the example: totalTaxes is 81,871 + 81,871 + 68,771 = 232,513, and with both
        // levies the total is 250,523.
        totalTaxes = importDuty + exciseDuty + vat16;
        totalTaxesAndLevies = totalTaxes + standardRailLevy + declarationFee;

        // These keys become the JSON field names sent to ImportValuation. The caller appends
        // "crsp" and the two age entries after them.
        taxesMap.put("customValue", customValue);
        taxesMap.put("importDuty", importDuty);
        taxesMap.put("exciseValue", exciseValue);
        taxesMap.put("exciseDuty", exciseDuty);
        taxesMap.put("vatValue", vatValue);
        taxesMap.put("vat16", vat16);
        taxesMap.put("totalTaxes", totalTaxes);
        taxesMap.put("railDevLevy", standardRailLevy);
        taxesMap.put("importDeclareFee", declarationFee);
        taxesMap.put("totalTaxesandLevies", totalTaxesAndLevies);
        // Depreciation goes back as a whole percentage, by multiplying by 100 and flooring, so
        // 0.30 gives 30.
        taxesMap.put("depreciation", (int)Math.floor(depreciation * 100.0d));

        return taxesMap;
    }

}
