/*
 * Before each test a cal schema with calendar and calendar_dates tables is created in a named
 * in-memory HSQLDB. Afterwards the schema is dropped with CASCADE and the connection is closed, so
 * the next test's CREATE SCHEMA finds the database empty. Each test inserts rows, runs
 * GtfsCalendarFileExp into a temporary folder and compares the written CSV lines.
 */
package cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cz.ixroza.timetabledataconvertor.tools.MyCSVWriter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * calendar.txt with one row per service, the rest of the service going to calendar_dates.txt
 */
public class GtfsCalendarFileExpTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection c;

    @Before
    public void createTables() throws Exception {
        c = DriverManager.getConnection("jdbc:hsqldb:mem:calendar", "sa", "");
        c.createStatement().execute("CREATE SCHEMA cal");
        c.createStatement().execute("CREATE TABLE cal.t_calendar (service_id varchar(20), monday boolean, tuesday boolean, "
                + "wednesday boolean, thursday boolean, friday boolean, saturday boolean, sunday boolean, start_date date, end_date date)");
        c.createStatement().execute("CREATE TABLE cal.t_calendar_dates (service_id varchar(20), date date, exception_type smallint)");
    }

    @After
    public void dropTables() throws Exception {
        c.createStatement().execute("DROP SCHEMA cal CASCADE");
        c.close();
    }

    private void calendar(String serviceId, String from, String to, boolean weekdays) throws Exception {
        PreparedStatement insert = c.prepareStatement("INSERT INTO cal.t_calendar VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        insert.setString(1, serviceId);
        for (int day = 2; day <= 8; day++) {
            // Parsed as weekdays == (day < 7): parameters 2 to 6 are monday to friday and 7 and 8
            // the weekend, so true sets Monday to Friday and false sets only Saturday and Sunday.
            insert.setBoolean(day, weekdays == day < 7);
        }
        insert.setDate(9, Date.valueOf(from));
        insert.setDate(10, Date.valueOf(to));
        insert.execute();
    }

    private Path export() {
        Path tmp = folder.getRoot().toPath();
        // The prefix "cal.t_" makes the exporter read cal.t_calendar and cal.t_calendar_dates; the
        // returned File is ignored and the files are read by name.
        new GtfsCalendarFileExp("cal.t_", c, new MyCSVWriter()).exportTable(tmp, "calendar.txt");
        return tmp;
    }

    @Test
    public void longestRowIsTheCalendarAndOtherDaysGoToCalendarDates() throws Exception {
        // S1 has a one-week July row and a half-year row. The half-year row is expected in
        // calendar.txt, so the July week becomes single days, its weekdays 5 to 9 July.
        calendar("S1", "2027-07-05", "2027-07-11", true);
        calendar("S1", "2027-01-01", "2027-06-30", true);
        calendar("S2", "2027-01-01", "2027-12-31", false);
        PreparedStatement insert = c.prepareStatement("INSERT INTO cal.t_calendar_dates VALUES (?, ?, ?)");
        insert.setString(1, "S1");
        insert.setDate(2, Date.valueOf("2027-07-07"));
        insert.setInt(3, 2);
        insert.execute();

        Path tmp = export();

        // Every field is quoted, flags come out as 1/0 and dates as yyyyMMdd, and rows follow the
        // first appearance of each service_id.
        assertEquals(Arrays.asList("\"service_id\",\"monday\",\"tuesday\",\"wednesday\",\"thursday\",\"friday\",\"saturday\",\"sunday\",\"start_date\",\"end_date\"",
                "\"S1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"0\",\"0\",\"20270101\",\"20270630\"",
                "\"S2\",\"0\",\"0\",\"0\",\"0\",\"0\",\"1\",\"1\",\"20270101\",\"20271231\""),
                Files.readAllLines(tmp.resolve("calendar.txt")));
        // the calendar_dates row wins over the same day of the shorter calendar row
        assertEquals(Arrays.asList("\"service_id\",\"date\",\"exception_type\"", "\"S1\",\"20270707\",\"2\"",
                "\"S1\",\"20270705\",\"1\"", "\"S1\",\"20270706\",\"1\"", "\"S1\",\"20270708\",\"1\"", "\"S1\",\"20270709\",\"1\""),
                Files.readAllLines(tmp.resolve("calendar_dates.txt")));
    }

    @Test
    public void noCalendarDatesFileWhenEachServiceHasOneRow() throws Exception {
        // One calendar row and no calendar_dates rows leave the day set empty, so no
        // calendar_dates.txt is written.
        calendar("S1", "2027-01-01", "2027-06-30", true);

        assertFalse(Files.exists(export().resolve("calendar_dates.txt")));
    }
}
