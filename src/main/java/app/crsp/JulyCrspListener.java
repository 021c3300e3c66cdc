/*
 * Makes the three CRSP check boxes behave as a single choice when the July box changes. Checking
 * it selects July 2020 and clears the April and March boxes. Unchecking it hands the choice to
 * whichever one other box remains checked, or puts July back with a warning if none does. Each
 * change ends by applying the shared preference editor and clearing the activity's vehicle type,
 * make, body, model, engine size and CRSP views.
 */
package app.crsp;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.Toast;

import co.ke.kenyacardutycal.MainActivity;
import co.ke.kenyacardutycal.R;

public final class JulyCrspListener implements CompoundButton.OnCheckedChangeListener{

    public final MainActivity activity;
    public final CompoundButton julyBox;
    public final CompoundButton aprilBox;
    public final CompoundButton marchBox;

    public final SharedPreferences.Editor prefsEditor;

    /**
     * Callers must pass the April box, then the March box, then the editor, with the July box
     * last.
     */
    public JulyCrspListener(MainActivity activity, CompoundButton aprilBox, CompoundButton marchBox, SharedPreferences.Editor prefsEditor, CompoundButton julyBox) {
        this.activity = activity;
        this.aprilBox = aprilBox;
        this.marchBox = marchBox;
        this.prefsEditor = prefsEditor;
        this.julyBox = julyBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {

            activity.useJuly2020Crsp = true;
            activity.useApril2020Crsp = false;
            activity.useMarch2019Crsp = false;


            // Clearing a sibling through setChecked fires that box's own listener, if any; the
            // July box is already checked by then, so it stays the chosen set.
            if(aprilBox.isChecked()) {
                aprilBox.setChecked(false);
            }
            if(marchBox.isChecked()) {
                marchBox.setChecked(false);
            }


            activity.defaultCrspLabel = "July 2020 CRSP";
            prefsEditor.putBoolean(activity.getString(R.string.july2020_crsp_key), true);
            prefsEditor.putBoolean(activity.getString(R.string.april2020_crsp_key), false);
            prefsEditor.putBoolean(activity.getString(R.string.march2019_crsp_key), false);
        } else {
            // check that atleast one checkbox is selected
            if(!aprilBox.isChecked() && !marchBox.isChecked()) {
                // Re-checking July re-enters this method with isChecked true, which sets the July
                // values, applies and resets before this call applies and resets again.
                Toast.makeText(activity, "Atleast one CRSP must be checked", Toast.LENGTH_LONG).show();
                julyBox.setChecked(true);
            } else if(aprilBox.isChecked() && !marchBox.isChecked()) {
                // Reached only when April alone remains checked; if both April and March are
                // checked, no branch runs and the stored choice is left as it was.
                activity.useJuly2020Crsp = false;
                activity.useApril2020Crsp = true;
                activity.useMarch2019Crsp = false;
                activity.defaultCrspLabel = "April 2020 CRSP";
                prefsEditor.putBoolean(activity.getString(R.string.july2020_crsp_key), false);
                prefsEditor.putBoolean(activity.getString(R.string.april2020_crsp_key), true);
                prefsEditor.putBoolean(activity.getString(R.string.march2019_crsp_key), false);
            } else if(!aprilBox.isChecked() && marchBox.isChecked()) {
                activity.useJuly2020Crsp = false;
                activity.useApril2020Crsp = false;
                activity.useMarch2019Crsp = true;
                activity.defaultCrspLabel = "March 2019 CRSP";
                prefsEditor.putBoolean(activity.getString(R.string.july2020_crsp_key), false);
                prefsEditor.putBoolean(activity.getString(R.string.april2020_crsp_key), false);
                prefsEditor.putBoolean(activity.getString(R.string.march2019_crsp_key), true);
            }
        }

        // Saves all puts queued on the shared editor in the background, including any added
        // elsewhere.
        prefsEditor.apply();


        // reset all previous views
        if(activity.vehicleTypeRadioGroup != null)
            activity.vehicleTypeRadioGroup.clearCheck();
        // The null checks let this run before the pickers exist; clearing them drops selections
        // made under the previous CRSP set.
        if(activity.makeSpinner != null)
            activity.makeSpinner.setAdapter(null);
        if(activity.bodyTypeSpinner != null)
            activity.bodyTypeSpinner.setAdapter(null);
        if(activity.modelSpinner != null)
            activity.modelSpinner.setAdapter(null);
        if(activity.engineSizeSpinner != null)
            activity.engineSizeSpinner.setAdapter(null);
        if(activity.crspEditText != null)
            activity.crspEditText.setText(null);

    }
}
