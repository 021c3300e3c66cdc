/*
 * Shows every favourite stored in the database as a scrolling list. onCreate reads all favourite
 * rows once, closes the database and hands the list to FavouritesAdapter. The adapter turns each
 * row into a title and a block of text, reading the tax columns from ImportValuation.FIGURES and
 * the cost columns from COSTS, so a column renamed in the favourite table must be renamed in those
 * arrays too. The list is not read again while the screen stays open.
 */
package co.ke.kenyacardutycal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.crsp.CarTaxDatabase;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists every saved favourite with its figures and costs.
 */
public class FavouriteCarsActivityRecycler extends AppCompatActivity {

    // Each cost: its label and its column in the favourite table.
    public static final String[][] COSTS = {
            {"Freight Cost", "freight_cost"},
            {"Cost and Freight", "cost_and_freight"},
            {"Port and Agent Cost", "port_and_agent_cost"},
            {"Miscellaneous Cost", "miscellaneous_cost"},
            {"Final Cost", "final_cost"}};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_cars);
        CarTaxDatabase database = CarTaxDatabase.getInstance(this);
        database.open();
        // The list is read before close and used after it, so the adapter needs no open database;
        // a favourite added later appears only when this screen is created again.
        List<LinkedHashMap<String, String>> favourites = database.getFavourites();
        database.close();
        RecyclerView recyclerView = findViewById(R.id.favourites_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FavouritesAdapter(favourites));
    }

    public static class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.FavouriteHolder> {

        /**
         * One map per favourite, keyed by the favourite-table column names that onBindViewHolder
         * looks up; an empty list shows no rows.
         */
        public final List<LinkedHashMap<String, String>> favourites;

        public FavouritesAdapter(List<LinkedHashMap<String, String>> favourites) {
            this.favourites = favourites;
        }

        @Override
        public FavouriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item itself; parent is still
            // passed so the layout's parameters apply.
            return new FavouriteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_car_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FavouriteHolder holder, int position) {
            LinkedHashMap<String, String> favourite = favourites.get(position);
            // A key absent from the map is appended as the text "null" rather than failing.
            StringBuilder details = new StringBuilder("CRSP: " + favourite.get("crsp") + "\nAge: " + favourite.get("age"));
            // Index 2 is the favourite-table column; index 1, the JSON key, is used only by
            // ImportValuation.
            for (String[] figure : ImportValuation.FIGURES) {
                details.append("\n").append(figure[0]).append(": ").append(favourite.get(figure[2]));
            }
            for (String[] cost : COSTS) {
                details.append("\n").append(cost[0]).append(": ").append(favourite.get(cost[1]));
            }
            holder.title.setText(favourite.get("carmakemodel"));
            holder.details.setText(details);
        }

        @Override
        public int getItemCount() {
            return favourites.size();
        }

        public static class FavouriteHolder extends RecyclerView.ViewHolder {

            public final TextView title, details;

            public FavouriteHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.favourite_title_text_view);
                details = itemView.findViewById(R.id.favourite_details_text_view);
            }
        }
    }
}
