/*
 * Tests how the time codes of one trip become the date ranges it runs. Each test fills an
 * in-memory HSQLDB table with codes through ranges(), hands the query result to
 * CasKodyToExtDateList with the 2027 validity bounds, and compares the returned dates, read in
 * start/end pairs, with the expected ranges.
 */
package cz.ixroza.timetabledataconvertor.tools;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Time codes (casove kody) of one trip turned into the date ranges of its calendar rows, the line
 * being valid from 1.1.2027 to 31.12.2027
 */
public class CasKodyToExtDateListTest {

    private Connection c;

    @Before
    public void createTable() throws Exception {
        // The named in-memory database outlives the connection, so the table must be dropped after
        // each test or the next CREATE would fail.
        c = DriverManager.getConnection("jdbc:hsqldb:mem:caskody", "sa", "");
        c.createStatement().execute("CREATE TABLE caskody (typ_casoveho_kodu smallint, datum_od date, datum_do date)");
    }

    @After
    public void dropTable() throws Exception {
        c.createStatement().execute("DROP TABLE caskody");
        c.close();
    }

    /**
     * @param codes type, from, to of each time code (from and to yyyy-MM-dd or null)
     * @return the ranges as "from..to"
     */
    private List<String> ranges(Object... codes) throws Exception {
        // Several tests call ranges() more than once, so rows from an earlier call are removed
        // first.
        c.createStatement().execute("DELETE FROM caskody");
        PreparedStatement insert = c.prepareStatement("INSERT INTO caskody VALUES (?, ?, ?)");
        // Each time code takes three consecutive arguments, so the argument count must be a
        // multiple of three.
        for (int i = 0; i < codes.length; i += 3) {
            insert.setObject(1, codes[i]);
            insert.setObject(2, codes[i + 1] == null ? null : java.sql.Date.valueOf((String) codes[i + 1]));
            insert.setObject(3, codes[i + 2] == null ? null : java.sql.Date.valueOf((String) codes[i + 2]));
            insert.execute();
        }
        Statement st = c.createStatement();
        ArrayList<ExtDate> extDates = new CasKodyToExtDateList().convertCasKodtoExtDate(
                st.executeQuery("SELECT * FROM caskody"), new LocalDate(2027, 1, 1).toDate(), new LocalDate(2027, 12, 31).toDate());
        List<String> ranges = new ArrayList<>();
        // The converter returns a flat list alternating start and end dates, so it is read two at
        // a time.
        for (int i = 0; i < extDates.size(); i += 2) {
            ranges.add(extDates.get(i).getDate() + ".." + extDates.get(i + 1).getDate());
        }
        return ranges;
    }

    @Test
    public void withoutCodesTheTripRunsTheWholeValidity() throws Exception {
        assertEquals(Arrays.asList("2027-01-01..2027-12-31"), ranges());
    }

    @Test
    public void doesNotRunCutsTheValidity() throws Exception {
        // Code type 4 over 24.–26.12 splits the validity into two ranges, ending the day before
        // and resuming the day after.
        assertEquals(Arrays.asList("2027-01-01..2027-12-23", "2027-12-27..2027-12-31"), ranges(4, "2027-12-24", "2027-12-26"));
        // a range reaching past the validity is cut at its end
        assertEquals(Arrays.asList("2027-01-01..2027-12-29"), ranges(4, "2027-12-30", "2028-01-10"));
    }

    @Test
    public void runsFromToKeepsItsRangesWithinValidityLessTheDaysItDoesNotRun() throws Exception {
        assertEquals(Arrays.asList("2027-01-01..2027-01-31", "2027-03-01..2027-03-09", "2027-03-13..2027-03-31"),
                ranges(1, "2026-12-01", "2027-01-31", 1, "2027-03-01", "2027-03-31", 4, "2027-03-10", "2027-03-12"));
    }

    @Test
    public void oddWeeksWithoutDatesSpanTheValidityAndFromToKeepsItsOwnDates() throws Exception {
        // 1.1.2027 lies in the odd week 53 of 2026, which the odd week 1 follows
        List<String> oddWeeks = ranges(5, null, null);
        // Week 53 (1.–3.1) and week 1 (4.–10.1) are both odd and adjacent, so they merge into one
        // range, while even week 2 is skipped.
        assertEquals(Arrays.asList("2027-01-01..2027-01-10", "2027-01-18..2027-01-24"), oddWeeks.subList(0, 2));
        assertEquals("2027-12-20..2027-12-26", oddWeeks.get(oddWeeks.size() - 1));
        // The merged first range plus odd weeks 3 to 51 give 1 + 25 = 26 ranges.
        assertEquals(26, oddWeeks.size());

        // 3.3. falls in odd week 9 and 15.3. in odd week 11, and each range is clipped to the
        // code's own dates.
        assertEquals(Arrays.asList("2027-03-03..2027-03-07", "2027-03-15..2027-03-17"), ranges(7, "2027-03-03", "2027-03-17"));
    }
}
