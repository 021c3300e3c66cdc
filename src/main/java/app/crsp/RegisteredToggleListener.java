/*
 * Mirrors the previously registered switch into the activity's previouslyRegistered field and the
 * preference key named by R.string.previously_registered_str. The editor is applied on each
 * change, so the saved value follows the latest toggle.
 */
package app.crsp;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import co.ke.kenyacardutycal.MainActivity;
import co.ke.kenyacardutycal.R;

public final class RegisteredToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final SharedPreferences.Editor prefsEditor;

    public RegisteredToggleListener(MainActivity activity, SharedPreferences.Editor prefsEditor) {
        this.activity = activity;
        this.prefsEditor = prefsEditor;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.previouslyRegistered = isChecked;
        prefsEditor.putBoolean(activity.getString(R.string.previously_registered_str), isChecked);
        prefsEditor.apply();
    }
}
