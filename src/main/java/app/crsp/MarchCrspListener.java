/*
 * Handles toggles of the March box so that exactly one CRSP set stays chosen across the three
 * boxes. Checking March selects the March 2019 set and unchecks July and April. Unchecking it
 * moves the choice to the one other box still checked, or restores March with a warning if both
 * others are clear. The result is mirrored into three activity fields and three preference keys,
 * and after any change the editor is applied and the activity's vehicle selection views are
 * cleared.
 */
package app.crsp;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.Toast;

import co.ke.kenyacardutycal.MainActivity;
import co.ke.kenyacardutycal.R;

public final class MarchCrspListener implements CompoundButton.OnCheckedChangeListener {

        public final MainActivity activity;
        public final CompoundButton julyBox;
        public final CompoundButton aprilBox;
        public final CompoundButton marchBox;
        public final SharedPreferences.Editor prefsEditor;

        /**
         * Argument order is July box, April box, editor, then the March box itself, unlike the
         * other two CRSP listeners.
         */
        public MarchCrspListener(MainActivity activity, CompoundButton julyBox, CompoundButton aprilBox, SharedPreferences.Editor prefsEditor, CompoundButton marchBox) {
            this.activity = activity;
            this.julyBox = julyBox;
            this.aprilBox = aprilBox;
            this.prefsEditor = prefsEditor;
            this.marchBox = marchBox;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                activity.useJuly2020Crsp = false;
                activity.useApril2020Crsp = false;
                activity.useMarch2019Crsp = true;


                // setChecked(false) fires the unchecked box's own listener, if any, while March
                // already reads as checked; the guards avoid touching boxes already clear.
                if(julyBox.isChecked()) {
                    julyBox.setChecked(false);
                }
                if(aprilBox.isChecked()) {
                    aprilBox.setChecked(false);
                }


                activity.defaultCrspLabel = "March 2019 CRSP";
                prefsEditor.putBoolean(activity.getString(R.string.july2020_crsp_key), false);
                prefsEditor.putBoolean(activity.getString(R.string.april2020_crsp_key), false);
                prefsEditor.putBoolean(activity.getString(R.string.march2019_crsp_key), true);
            } else {
                // check that atleast one checkbox is selected
                if(!julyBox.isChecked() && !aprilBox.isChecked()) {
                    // March was the only box left, so the warning shows and setChecked(true)
                    // re-enters this method in its checked branch, applying and resetting there
                    // and again here on return.
                    Toast.makeText(activity, "Atleast one CRSP must be checked", Toast.LENGTH_LONG).show();
                    marchBox.setChecked(true);
                } else if(aprilBox.isChecked() && !julyBox.isChecked()) {
                    // April is tested before July here; if both remain checked, neither branch
                    // runs and only the apply and reset follow.
                    activity.useJuly2020Crsp = false;
                    activity.useApril2020Crsp = true;
                    activity.useMarch2019Crsp = false;
                    activity.defaultCrspLabel = "April 2020 CRSP";
                    prefsEditor.putBoolean(activity.getString(R.string.july2020_crsp_key), false);
                    prefsEditor.putBoolean(activity.getString(R.string.april2020_crsp_key), true);
                    prefsEditor.putBoolean(activity.getString(R.string.march2019_crsp_key), false);
                } else if(!aprilBox.isChecked() && julyBox.isChecked()) {
                    activity.useJuly2020Crsp = true;
                    activity.useApril2020Crsp = false;
                    activity.useMarch2019Crsp = false;
                    activity.defaultCrspLabel = "July 2020 CRSP";
                    prefsEditor.putBoolean(activity.getString(R.string.july2020_crsp_key), true);
                    prefsEditor.putBoolean(activity.getString(R.string.april2020_crsp_key), false);
                    prefsEditor.putBoolean(activity.getString(R.string.march2019_crsp_key), false);
                }
            }
            // Queues the changed keys for writing; apply returns at once and the write finishes in
            // the background.
            prefsEditor.apply();


            // reset all previous views
            if(activity.vehicleTypeRadioGroup != null)
                activity.vehicleTypeRadioGroup.clearCheck();
            // Each view is null-checked because the listener can fire before it exists; emptied
            // spinners and cleared text mean the vehicle must be chosen again for the new set.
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
