/*
 * Shows the tax figures that MainActivity computed and saves them, with costs typed by the user,
 * as a favourite. onCreate parses the JSON extra into taxesAndLevies and fills vehicleMakeModel
 * and age. addFavourite, run by the button, relies on those fields, adds the typed costs and
 * writes one row through CarTaxDatabase. FIGURES maps each figure's JSON key to its label and its
 * favourite column, so the screen and the saved row follow the same list.
 */
package co.ke.kenyacardutycal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.crsp.CarTaxDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

/**
 * Shows the calculation that MainActivity sends and saves it, with the costs typed in, as a
 * favourite.
 */
public class ImportValuation extends AppCompatActivity {

    // Each figure: its label, its key in the JSON from MainActivity and its column in the
    // favourite table.
    public static final String[][] FIGURES = {
            {"Depreciation (%)", "depreciation", "depreciation"},
            {"Customs Value", "customValue", "customs_value"},
            {"Import Duty", "importDuty", "import_duty"},
            {"Excise Value", "exciseValue", "excise_value"},
            {"Excise Duty", "exciseDuty", "excise_duty"},
            {"VAT Value", "vatValue", "vat_value"},
            {"VAT", "vat16", "vat_16"},
            {"Total Taxes", "totalTaxes", "total_taxes"},
            {"Railway Development Levy", "railDevLevy", "railway_levy"},
            {"Import Declaration Fee", "importDeclareFee", "idf_fee"},
            {"Total Taxes and Levies", "totalTaxesandLevies", "total_taxes_and_levies"}};

    /**
     * "#,###" groups thousands and drops decimals, so 2000000 becomes "2,000,000"; the saved
     * favourite holds these formatted strings, not numbers.
     */
    public final DecimalFormat formatter = new DecimalFormat("#,###");
    public LinkedHashMap<String, Integer> taxesAndLevies;
    public String vehicleMakeModel, age;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_valuation);
        Intent intent = getIntent();
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds
        // Integer values instead of its default map and number types.
        taxesAndLevies = new Gson().fromJson(intent.getStringExtra("totalTaxesAndLeviesJson"),
                new TypeToken<LinkedHashMap<String, Integer>>() {}.getType());
        vehicleMakeModel = intent.getStringExtra("vehicleMake") + " " + intent.getStringExtra("vehicleModel");
        age = taxesAndLevies.get("kebsAgeLimitYear") + " years " + taxesAndLevies.get("kebsAgeLimitMonth") + " months";
        StringBuilder details = new StringBuilder(intent.getStringExtra("defaultCRSP") + ": "
                + formatter.format(taxesAndLevies.get("crsp")) + "\nAge: " + age);
        // Every FIGURES key must be present in the JSON: a missing one yields null, which
        // DecimalFormat cannot format.
        for (String[] figure : FIGURES) {
            details.append("\n").append(figure[0]).append(": ").append(formatter.format(taxesAndLevies.get(figure[1])));
        }
        ((TextView) findViewById(R.id.valuation_title_text_view)).setText(vehicleMakeModel);
        ((TextView) findViewById(R.id.valuation_details_text_view)).setText(details);
        findViewById(R.id.add_favourite_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFavourite();
            }
        });
    }

    /**
     * cost_and_freight is price plus freight; final_cost adds the taxes and levies, the port and
     * agent cost and the miscellaneous cost. An empty field counts as 0.
     */
    public void addFavourite() {
        // Each amount is read from its field when the button is pressed, so edits between presses
        // change the next saved row.
        long freight = amount(R.id.freight_cost_edit_text), portAndAgent = amount(R.id.port_and_agent_cost_edit_text),
                miscellaneous = amount(R.id.miscellaneous_cost_edit_text);
        long costAndFreight = amount(R.id.price_edit_text) + freight;
        // Example: price 1,000,000 and freight 100,000 give costAndFreight 1,100,000; with total
        // taxes and levies 608,419, port and agent 50,000 and an empty miscellaneous field,
        // finalCost is 1,758,419.
        long finalCost = costAndFreight + taxesAndLevies.get("totalTaxesandLevies") + portAndAgent + miscellaneous;
        LinkedHashMap<String, String> favourite = new LinkedHashMap<>();
        favourite.put("carmakemodel", vehicleMakeModel);
        favourite.put("crsp", formatter.format(taxesAndLevies.get("crsp")));
        favourite.put("age", age);
        for (String[] figure : FIGURES) {
            favourite.put(figure[2], formatter.format(taxesAndLevies.get(figure[1])));
        }
        favourite.put("cost_and_freight", formatter.format(costAndFreight));
        favourite.put("freight_cost", formatter.format(freight));
        favourite.put("port_and_agent_cost", formatter.format(portAndAgent));
        favourite.put("miscellaneous_cost", formatter.format(miscellaneous));
        favourite.put("final_cost", formatter.format(finalCost));
        // Each press calls addFavourite on the database again, opening and closing it around that
        // single call.
        CarTaxDatabase database = CarTaxDatabase.getInstance(this);
        database.open();
        database.addFavourite(favourite);
        database.close();
        ((TextView) findViewById(R.id.final_cost_text_view)).setText("Final Cost: " + formatter.format(finalCost));
        Toast.makeText(this, "Added to favourites", Toast.LENGTH_LONG).show();
    }

    public long amount(int editTextId) {
        String text = ((EditText) findViewById(editTextId)).getText().toString();
        // Long.parseLong takes only an optional sign and digits, so text with commas or a decimal
        // point throws NumberFormatException out of the click.
        return text.isEmpty() ? 0 : Long.parseLong(text);
    }
}
