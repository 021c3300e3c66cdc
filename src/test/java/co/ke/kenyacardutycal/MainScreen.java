package co.ke.kenyacardutycal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.crsp.CarTaxDatabase;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

/** Drives MainActivity as a user does (touch, pick, click), letting the main looper run after each step. */
final class MainScreen {

    static MainActivity start() {
        // The shared database keeps the first context it is given; each test has a new application.
        CarTaxDatabase.instance = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    static void pick(Spinner spinner, String item) {
        touch(spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        fail(item + " is not offered");
    }

    static void chooseType(MainActivity activity, int index) {
        ((RadioButton) activity.vehicleTypeRadioGroup.getChildAt(index)).performClick();
        idle();
    }

    static void lookUp(MainActivity activity, int type, String make, String model, String engineSize) {
        chooseType(activity, type);
        pick(activity.makeSpinner, make);
        pick(activity.modelSpinner, model);
        if (engineSize != null) {
            pick(activity.engineSizeSpinner, engineSize);
        }
    }

    static CompoundButton drawerSwitch(MainActivity activity, int itemId) {
        return (CompoundButton) ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(itemId).getActionView();
    }

    /** Picks the date of manufacture in the date picker, years and months from today. */
    static void pickDate(MainActivity activity, int years, int months) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, years);
        date.add(Calendar.MONTH, months);
        activity.yearEditText.performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Lets animations such as the drawer's run to their end, drawing a frame every 16 ms. */
    static void settle(MainActivity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    static void calculate(MainActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        idle();
    }

    /** Calculates a 1300 cc TOYOTA COROLLA made the given years and months from today. */
    static void calculateCorolla(MainActivity activity, int years, int months) {
        lookUp(activity, 0, "TOYOTA", "COROLLA", "1300");
        pickDate(activity, years, months);
        calculate(activity);
    }

    /** The JSON of figures that the calculate button sent to ImportValuation. */
    static Map<String, Integer> sentFigures(MainActivity activity) {
        return new Gson().fromJson(shadowOf(activity).peekNextStartedActivity().getStringExtra("totalTaxesAndLeviesJson"),
                new TypeToken<Map<String, Integer>>() {}.getType());
    }

    /** The text of the snackbar shown last, or null. */
    static String snackbar(MainActivity activity) {
        ViewGroup coordinator = (ViewGroup) activity.findViewById(R.id.fab).getParent();
        TextView text = coordinator.getChildAt(coordinator.getChildCount() - 1).findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
