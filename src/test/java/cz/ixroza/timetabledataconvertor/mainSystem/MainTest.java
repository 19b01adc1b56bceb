/*
 * Runs the converter end to end. Each test zips a sample timetable into a temporary folder, then
 * starts Main in a child JVM through MainRunner. The arguments are the input format, output
 * format, zip name, a numeric argument and optionally "true". The test then reads CSV files out of
 * the produced gtfs.zip or gtfs_plus.zip. The asserted lines pin the output forms: gtfs gets
 * yyyyMMdd dates, 1/0 flags and HH:MM:SS times, and gtfs+ gets yyyy-MM-dd dates, TRUE/FALSE and
 * whole seconds. The last test covers too few arguments, an unknown format and incomplete input.
 */
package cz.ixroza.timetabledataconvertor.mainSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the program, each run by Main in its own JVM on the sample timetables
 */
public class MainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path runJdf(String... args) throws Exception {
        return run("jdf", "timetable.zip", args);
    }

    private Path run(String resourceFolder, String zipName, String... args) throws Exception {
        Path dir = folder.getRoot().toPath();
        MainRunner.zip(dir, resourceFolder, zipName, Collections.emptyMap());
        MainRunner run = MainRunner.run(dir, args);
        // The program's console output is the failure message, so a nonzero exit shows why.
        assertEquals(run.output, 0, run.exitCode);
        return dir;
    }

    @Test
    public void jdf19ToGtfs() throws Exception {
        Path zip = runJdf("jdf19", "gtfs", "timetable.zip", "3").resolve("gtfs.zip");

        // Days of 100001-1 outside its calendar.txt row, 2 January and 27 to 31 December, come out
        // in calendar_dates.txt with exception_type 1.
        assertTrue(MainRunner.lines(zip, "calendar.txt").contains("\"100001-1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"0\",\"0\",\"20270101\",\"20271223\""));
        assertEquals(Arrays.asList("\"service_id\",\"date\",\"exception_type\"",
                "\"100001-1\",\"20270102\",\"1\"", "\"100001-1\",\"20271227\",\"1\"", "\"100001-1\",\"20271228\",\"1\"",
                "\"100001-1\",\"20271229\",\"1\"", "\"100001-1\",\"20271230\",\"1\"", "\"100001-1\",\"20271231\",\"1\""),
                MainRunner.lines(zip, "calendar_dates.txt"));
        List<String> stopTimes = MainRunner.lines(zip, "stop_times.txt");
        assertEquals("\"trip_id\",\"arrival_time\",\"departure_time\",\"stop_id\",\"stop_sequence\",\"shape_dist_traveled\"", stopTimes.get(0));
        // Stop times are HH:MM:SS and the distance is the sixth field, 5000 here.
        assertTrue(stopTimes.contains("\"100001-1\",\"06:10:00\",\"06:11:00\",\"2\",\"2\",\"5000\""));
        // a stop without its km has no distance
        assertTrue(stopTimes.contains("\"100001-2\",\"08:00:00\",\"08:00:00\",\"1\",\"1\","));
        assertTrue(MainRunner.lines(zip, "routes.txt").get(1).contains("\"Linka je provozována v IDS. Na znamení.\""));
        // The apostrophe in the stop name is written once, so the doubling used for SQL inserts
        // does not reach the export.
        assertTrue(MainRunner.lines(zip, "stops.txt").contains("\"1\",\"Brno,Lesná,U Luž'ánek\",\"50.0772000\",\"14.4181000\""));
        // Czech letters read from the windows-1250 input come back intact in the UTF-8 lines.
        assertTrue(MainRunner.lines(zip, "agency.txt").get(1).startsWith("\"12345678\",\"ČSAD Příklad a.s.\""));
    }

    @Test
    public void jdf19OddWeeksRunEveryOtherWeekOfTheValidity() throws Exception {
        Path dir = folder.getRoot().toPath();
        // The replaced Caskody.txt holds one line for 100001. With it, calendar.txt keeps the 1 to
        // 10 January row and later weeks go to calendar_dates.txt.
        MainRunner.zip(dir, "jdf", "timetable.zip", Collections.singletonMap("Caskody.txt", "\"100001\",\"1\",\"1\",\"10\",\"5\",\"\",\"\",\"\";\r\n"));
        MainRunner run = MainRunner.run(dir, "jdf19", "gtfs", "timetable.zip", "3");
        assertEquals(run.output, 0, run.exitCode);
        Path zip = dir.resolve("gtfs.zip");

        assertTrue(MainRunner.lines(zip, "calendar.txt").contains("\"100001-1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"0\",\"0\",\"20270101\",\"20270110\""));
        List<String> calendarDates = MainRunner.lines(zip, "calendar_dates.txt");
        assertTrue(calendarDates.containsAll(Arrays.asList("\"100001-1\",\"20270118\",\"1\"", "\"100001-1\",\"20271224\",\"1\"")));
        assertFalse(calendarDates.contains("\"100001-1\",\"20270111\",\"1\""));
        assertFalse(calendarDates.contains("\"100001-1\",\"20271227\",\"1\""));
        // One header plus 25 weeks of five weekdays. 18 January is listed but 11 January is not,
        // so the weeks alternate, ending with 24 December.
        assertEquals(1 + 25 * 5, calendarDates.size());
    }

    @Test
    public void jdf19ToGtfsWithAllColumns() throws Exception {
        // The fifth argument "true" exports all columns: stop_times gains further fields and stops
        // gains nearby_town and country.
        Path zip = runJdf("jdf19", "gtfs", "timetable.zip", "3", "true").resolve("gtfs.zip");

        assertTrue(MainRunner.lines(zip, "stop_times.txt").contains("\"100001-1\",\"06:00:00\",\"06:00:00\",\"1\",\"A\",\"1\",\"0\""));
        assertTrue(MainRunner.lines(zip, "stops.txt").get(0).contains("\"nearby_town\",\"country\""));
    }

    @Test
    public void jdf19ToGtfsPlus() throws Exception {
        Path zip = runJdf("jdf19", "gtfs+", "timetable.zip", "3").resolve("gtfs_plus.zip");

        // stops_routes.txt lists each stop of route 100001 by its sequence.
        assertEquals(Arrays.asList("\"route_id\",\"stop_sequence\",\"stop_id\"", "\"100001\",\"1\",\"1\"", "\"100001\",\"2\",\"2\"",
                "\"100001\",\"3\",\"3\""), MainRunner.lines(zip, "stops_routes.txt"));
        // gtfs+ keeps times as seconds: 22200 = 6 × 3600 + 10 × 60 is 06:10:00 and 22260 is
        // 06:11:00, the same stop as in the gtfs export.
        assertTrue(MainRunner.lines(zip, "stop_times.txt").contains("\"100001-1\",\"22200\",\"22260\",\"2\",\"\",\"2\",\"5000\""));
        assertTrue(MainRunner.lines(zip, "calendar.txt").contains("\"100001-1\",\"TRUE\",\"TRUE\",\"TRUE\",\"TRUE\",\"TRUE\",\"FALSE\",\"FALSE\",\"2027-12-27\",\"2027-12-31\""));
        assertEquals(Arrays.asList("\"service_id\",\"date\",\"exception_type\"", "\"100001-1\",\"2027-01-02\",\"1\""),
                MainRunner.lines(zip, "calendar_dates.txt"));
        assertTrue(MainRunner.lines(zip, "routes.txt").get(1).endsWith("\"V\",\"L100001\",\"2027-01-01\",\"2027-12-31\""));
    }

    @Test
    public void gtfsToGtfs() throws Exception {
        Path zip = run("gtfs", "feed.zip", "gtfs", "gtfs", "feed.zip", "1000").resolve("gtfs.zip");

        // Every file of the sample feed must come back in the output zip; the file name is the
        // message of a failing assertion.
        for (File file : new File("src/test/resources/gtfs").listFiles()) {
            assertNotNull(file.getName(), MainRunner.lines(zip, file.getName()));
        }
        assertEquals(Arrays.asList("\"stop_id\",\"stop_name\",\"stop_lat\",\"stop_lon\",\"location_type\",\"parent_station\"",
                "\"S1\",\"U Luž'ánek\",\"49.2050000\",\"16.6080000\",\"0\",", "\"S2\",\"Hlavní nádraží\",\"49.1900000\",\"16.6120000\",\"0\",\"ST\"",
                "\"ST\",\"Hlavní nádraží\",\"49.1905000\",\"16.6125000\",\"1\","), MainRunner.lines(zip, "stops.txt"));
        assertEquals(Arrays.asList("\"from_stop_id\",\"to_stop_id\",\"transfer_type\",\"min_transfer_time\"", "\"S1\",\"S2\",\"2\",\"120\""),
                MainRunner.lines(zip, "transfers.txt"));
        List<String> stopTimes = MainRunner.lines(zip, "stop_times.txt");
        assertTrue(stopTimes.contains("\"T1\",\"07:10:00\",\"07:11:00\",\"S2\",\"2\",\"1250\""));
        // A time past 24 hours is kept as 25:10:00.
        assertTrue(stopTimes.contains("\"T2\",\"25:10:00\",\"25:10:00\",\"S1\",\"2\",\"1250\""));
        assertTrue(MainRunner.lines(zip, "shapes.txt").contains("\"SH1\",\"49.1900000\",\"16.6120000\",\"2\",\"1250\""));
        assertTrue(MainRunner.lines(zip, "trips.txt").contains("\"R1\",\"WD\",\"T2\",\"1\",\"SH1\""));
        assertTrue(MainRunner.lines(zip, "fare_attributes.txt").contains("\"F1\",\"25.000\",\"CZK\",\"0\",\"2700\""));
        assertTrue(MainRunner.lines(zip, "calendar.txt").contains("\"WD\",\"1\",\"1\",\"1\",\"1\",\"1\",\"0\",\"0\",\"20270101\",\"20271231\""));
        assertTrue(MainRunner.lines(zip, "calendar_dates.txt").contains("\"WD\",\"20271224\",\"2\""));
        // feed_info dates come out as yyyyMMdd.
        assertTrue(MainRunner.lines(zip, "feed_info.txt").contains("\"DPMB\",\"https://www.example.cz\",\"cs\",\"20270101\",\"20271231\",\"2027.1\""));
        // The frequency row remains in this run, with its times as HH:MM:SS and exact_times as 1.
        assertTrue(MainRunner.lines(zip, "frequencies.txt").contains("\"T3\",\"07:00:00\",\"08:00:00\",\"1200\",\"1\""));
    }

    @Test
    public void gtfsToGtfsPlus() throws Exception {
        Path zip = run("gtfs", "feed.zip", "gtfs", "gtfs+", "feed.zip", "1").resolve("gtfs_plus.zip");

        // Line counts include the header: three stops here and one transfer below.
        assertEquals(4, MainRunner.lines(zip, "stops.txt").size());
        // 25:10:00 becomes 25 × 3600 + 10 × 60 = 90600 seconds.
        assertTrue(MainRunner.lines(zip, "stop_times.txt").contains("\"T2\",\"90600\",\"90600\",\"S1\",\"2\",\"1\""));
        assertTrue(MainRunner.lines(zip, "calendar_dates.txt").contains("\"WD\",\"2027-12-24\",\"2\""));
        assertTrue(MainRunner.lines(zip, "feed_info.txt").get(1).contains("\"2027-01-01\",\"2027-12-31\""));
        // An empty field is written bare between commas, without quotes.
        assertTrue(MainRunner.lines(zip, "feed_info.txt").get(2).contains("\"cs\",,\"2027-12-31\""));
        // 07:00:00 is 25200 seconds and 08:00:00 is 28800, and exact_times is true.
        assertTrue(MainRunner.lines(zip, "frequencies.txt").contains("\"T3\",\"25200\",\"28800\",\"1200\",\"true\""));
        assertEquals(2, MainRunner.lines(zip, "transfers.txt").size());
    }

    @Test
    public void usageAndInvalidInput() throws Exception {
        Path dir = folder.getRoot().toPath();
        // With only three arguments Main prints its usage text and still exits with 0.
        MainRunner usage = MainRunner.run(dir, "jdf19", "gtfs", "timetable.zip");
        assertEquals(0, usage.exitCode);
        assertTrue(usage.output.startsWith("First parametr: input Data format"));

        // An unknown input format exits with 1 and a message, without a stack trace in the output.
        MainRunner unknownFormat = MainRunner.run(dir, "xml", "gtfs", "timetable.zip", "1");
        assertEquals(1, unknownFormat.exitCode);
        assertTrue(unknownFormat.output.contains("unsupported format"));
        assertFalse(unknownFormat.output, unknownFormat.output.contains("Exception"));

        // A null content leaves Spoje.txt out of the zip; the run fails and no gtfs.zip is
        // created.
        MainRunner.zip(dir, "jdf", "timetable.zip", Collections.singletonMap("Spoje.txt", null));
        MainRunner invalid = MainRunner.run(dir, "jdf19", "gtfs", "timetable.zip", "3");
        assertEquals(1, invalid.exitCode);
        assertTrue(invalid.output.contains("Not valid TimeTable Data FORMAT"));
        assertFalse(dir.resolve("gtfs.zip").toFile().exists());

        // A zip name that does not exist in the folder is reported the same way.
        MainRunner missing = MainRunner.run(dir, "gtfs", "gtfs", "missing.zip", "1000");
        assertEquals(1, missing.exitCode);
        assertTrue(missing.output.contains("Not valid TimeTable Data FORMAT"));

        // A GTFS feed without stop_times.txt is rejected too.
        MainRunner.zip(dir, "gtfs", "feed.zip", Collections.singletonMap("stop_times.txt", null));
        MainRunner noStopTimes = MainRunner.run(dir, "gtfs", "gtfs", "feed.zip", "1000");
        assertEquals(1, noStopTimes.exitCode);
        assertTrue(noStopTimes.output.contains("Not valid TimeTable Data FORMAT"));
    }
}
