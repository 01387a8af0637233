/*
 * Checks ArpitDataBaseManager's per-day rows directly: updates find rows by their date text,
 * getters return columns as doubles in insertion order, and deleting the table leaves nothing to
 * sum.
 */
package peldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArpitDataBaseManagerTest {
    private final ArpitDataBaseManager db = new ArpitDataBaseManager(RuntimeEnvironment.getApplication());

    @Test
    public void updatesMatchByDateAndGettersReadTheirColumns() {
        db.insertNumber("Mon, 01 Jan", "1", "2", "3");
        db.insertNumber("Tue, 02 Jan", "4", "5", "9");

        db.UpdateDB("Tue, 02 Jan", "10", "20", "30");
        db.UpdateTotals("Mon, 01 Jan", "99");
        // No row has this date, so the update changes nothing and adds no row, as the two-day list
        // below shows.
        db.UpdateDB("Wed, 03 Jan", "7", "7", "14");

        assertEquals(Arrays.asList("Mon, 01 Jan", "Tue, 02 Jan"), db.getAllDays());
        assertEquals(Arrays.asList(1.0, 10.0), db.getmobiledata());
        assertEquals(Arrays.asList(2.0, 20.0), db.getwifiData());
        assertEquals(Arrays.asList(99.0, 30.0), db.getTotal());
        assertEquals(20.0, db.getwifiDatafromcurrentdate("Tue, 02 Jan"), 0);
        assertEquals(10.0, db.getmobileDatafromcurrentdate("Tue, 02 Jan"), 0);
        assertEquals(0.0, db.getwifiDatafromcurrentdate("Wed, 03 Jan"), 0);
    }

    @Test
    public void sameDateTwiceMakesTwoRowsAndTheLastWinsUntilTheTableIsDeleted() {
        db.insertNumber("Mon, 01 Jan", "1", "2", "3");
        db.insertNumber("Mon, 01 Jan", "5", "6", "11");
        assertEquals(2, db.getAllDays().size());
        // With two rows for one date, the per-date getter returns the later row's mobile value.
        assertEquals(5.0, db.getmobileDatafromcurrentdate("Mon, 01 Jan"), 0);

        assertTrue(db.deleteTable(RuntimeEnvironment.getApplication()));
        assertTrue(db.getAllDays().isEmpty());
        // An empty table sums to zero rather than failing.
        assertEquals(0.0, ArpitConstant.sumofTotal(db), 0);
    }
}
