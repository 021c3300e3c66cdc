/*
 * Checks two of MainActivity's calculation methods directly. calculateTaxes runs on a CRSP of
 * 2,000,000 across vehicle types, engine types, capacities, fuels and body types, and nine outputs
 * are compared for each case. calculateAgeDifference is checked on dates just before, at and after
 * a whole year or month.
 */
package co.ke.kenyacardutycal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TaxRulesTest {

    /**
     * The activity is only built, not set up, so the methods run on an activity whose onCreate has
     * not run; JUnit creates a new instance for each test.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();

    /**
     * In every row totalTaxesandLevies is totalTaxes plus both levies, e.g. 564,677 + 15,906 +
     * 27,836 = 608,419, and in the first row vatValue 1,192,981 is exciseValue 994,151 plus
     * exciseDuty 198,830. The pairs 2999/3000 petrol and 2499/2500 diesel sit on either side of
     * the capacity where excise duty rises from 280,701 to 363,872.
     */
    @Test
    public void calculateTaxesAppliesEachBranchsRates() {
        // vehicle type, engine type, capacity, fuel, body, depreciation; then customValue, exciseValue,
        // exciseDuty, vatValue, vat16, totalTaxes, railDevLevy, importDeclareFee, totalTaxesandLevies
        Object[][] cases = {
                {"car", "cc", "1300", "Petrol", "SALOON", 0.15, 795321, 994151, 198830, 1192981, 167017, 564677, 15906, 27836, 608419},
                {"car", "cc", "2999", "Petrol", "SALOON", 0.0, 898245, 1122806, 280701, 1403507, 196490, 701752, 17964, 31438, 751154},
                {"car", "cc", "3000", "Petrol", "SALOON", 0.0, 831708, 1039635, 363872, 1403507, 196490, 768289, 16634, 29109, 814032},
                {"car", "cc", "2499", "Diesel", "P/U", 0.0, 898245, 1122806, 280701, 1403507, 196490, 701752, 17964, 31438, 751154},
                {"car", "cc", "2500", "Diesel", "P/U", 0.0, 831708, 1039635, 363872, 1403507, 196490, 768289, 16634, 29109, 814032},
                {"car", "cc", "2700", "Diesel", "BUS", 0.0, 1122807, 1403508, 280701, 1684209, 235789, 797191, 22456, 39298, 858945},
                {"car", "cc", "12000", "Diesel", "P/MOVER", 0.0, 1122807, 0, 0, 1403508, 196491, 477192, 22456, 39298, 538946},
                {"car", "cc", "4200", "Diesel", "AMB", 0.0, 1122807, 0, 0, 1403508, 196491, 477192, 22456, 39298, 538946},
                {"car", "ele", "0", "Electric", "HATCHBACK", 0.0, 1020733, 1275916, 127591, 1403507, 196490, 579264, 20414, 35725, 635403},
                {"car", "kw", "45", "Diesel", "FORKLIFT", 0.0, 1122807, 1403508, 280701, 1684209, 235789, 797191, 22456, 39298, 858945},
                {"tractor", "hp", "75", "Diesel", "TRACTOR", 0.0, 1122807, 1403508, 280701, 1684209, 235789, 797191, 22456, 39298, 858945},
                {"trailer", "axel", "3", "non", "TRAILER", 0.0, 1275917, 0, 0, 1594896, 223285, 542264, 25518, 44657, 612439},
                {"motorcycle", "cc", "125", "Petrol", "MOTORCYCLE", 0.0, 1122807, 0, 10000, 1413508, 197891, 488592, 22456, 39298, 550346}};
        String[] keys = {"customValue", "exciseValue", "exciseDuty", "vatValue", "vat16", "totalTaxes", "railDevLevy",
                "importDeclareFee", "totalTaxesandLevies"};
        for (Object[] c : cases) {
            // The last argument is false in every case.
            Map<String, Integer> taxes = activity.calculateTaxes((String) c[0], (String) c[1], 2000000, (String) c[2],
                    (String) c[3], (String) c[4], (Double) c[5], false);
            for (int i = 0; i < keys.length; i++) {
                // The message names engine type, capacity, body and key, so a failing cell can be
                // found.
                assertEquals(c[1] + " " + c[2] + " " + c[4] + " " + keys[i], c[6 + i], taxes.get(keys[i]));
            }
        }
    }

    @Test
    public void calculateAgeDifferenceTakesAYearOffWhenTheDayOfYearIsNotReached() throws ParseException {
        // Dates are day/month/two-digit year with the later date first; on 15/03/24 a date of
        // 20/06/20 gives 3 years 8 months, because neither the June anniversary nor the 20th has
        // come.
        LinkedHashMap<String, Integer> notReached = activity.calculateAgeDifference("15/03/24", "20/06/20");
        assertEquals(3, (int) notReached.get("year"));
        assertEquals(8, (int) notReached.get("month"));
        // The 20th is past the 10th, so the current month counts and the result is 9 months.
        LinkedHashMap<String, Integer> dayOfMonthReached = activity.calculateAgeDifference("20/03/24", "10/06/20");
        assertEquals(9, (int) dayOfMonthReached.get("month"));
        // 15 March falls before 20 March, so the year is not complete: 3 years 11 months.
        LinkedHashMap<String, Integer> laterDaySameMonth = activity.calculateAgeDifference("15/03/24", "20/03/20");
        assertEquals(3, (int) laterDaySameMonth.get("year"));
        assertEquals(11, (int) laterDaySameMonth.get("month"));
        LinkedHashMap<String, Integer> sameDay = activity.calculateAgeDifference("20/06/24", "20/06/20");
        assertEquals(4, (int) sameDay.get("year"));
        assertEquals(0, (int) sameDay.get("month"));
        // An empty date is rejected with ParseException rather than read as zero.
        assertThrows(ParseException.class, () -> activity.calculateAgeDifference("15/03/24", ""));
    }
}
