package cz.ixroza.timetabledataconvertor.mainSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        Path dir = folder.getRoot().toPath();
        MainRunner.zip(dir, "jdf", "timetable.zip", Collections.emptyMap());
        MainRunner run = MainRunner.run(dir, args);
        assertEquals(run.output, 0, run.exitCode);
        return dir;
    }

    @Test
    public void jdf19ToGtfs() throws Exception {
        Path zip = runJdf("jdf19", "gtfs", "timetable.zip", "3").resolve("gtfs.zip");

        assertTrue(MainRunner.lines(zip, "calendar.txt").contains("\"100001-1\",\"1\",\"1\",\"1\",\"1\",\"1\",\"0\",\"0\",\"20270101\",\"20271223\""));
        assertEquals(Arrays.asList("\"service_id\",\"date\",\"exception_type\"",
                "\"100001-1\",\"20270102\",\"1\"", "\"100001-1\",\"20271227\",\"1\"", "\"100001-1\",\"20271228\",\"1\"",
                "\"100001-1\",\"20271229\",\"1\"", "\"100001-1\",\"20271230\",\"1\"", "\"100001-1\",\"20271231\",\"1\""),
                MainRunner.lines(zip, "calendar_dates.txt"));
        List<String> stopTimes = MainRunner.lines(zip, "stop_times.txt");
        assertEquals("\"trip_id\",\"arrival_time\",\"departure_time\",\"stop_id\",\"stop_sequence\",\"shape_dist_traveled\"", stopTimes.get(0));
        assertTrue(stopTimes.contains("\"100001-1\",\"06:10:00\",\"06:11:00\",\"2\",\"2\",\"5000\""));
        assertTrue(MainRunner.lines(zip, "routes.txt").get(1).contains("\"Linka je provozována v IDS. Na znamení.\""));
        assertTrue(MainRunner.lines(zip, "agency.txt").get(1).startsWith("\"12345678\",\"ČSAD Příklad a.s.\""));
    }

    @Test
    public void jdf19ToGtfsWithAllColumns() throws Exception {
        Path zip = runJdf("jdf19", "gtfs", "timetable.zip", "3", "true").resolve("gtfs.zip");

        assertTrue(MainRunner.lines(zip, "stop_times.txt").contains("\"100001-1\",\"06:00:00\",\"06:00:00\",\"1\",\"A\",\"1\",\"0\""));
        assertTrue(MainRunner.lines(zip, "stops.txt").get(0).contains("\"nearby_town\",\"country\""));
    }

    @Test
    public void jdf19ToGtfsPlus() throws Exception {
        Path zip = runJdf("jdf19", "gtfs+", "timetable.zip", "3").resolve("gtfs_plus.zip");

        assertEquals(Arrays.asList("\"route_id\",\"stop_sequence\",\"stop_id\"", "\"100001\",\"1\",\"1\"", "\"100001\",\"2\",\"2\"",
                "\"100001\",\"3\",\"3\""), MainRunner.lines(zip, "stops_routes.txt"));
        assertTrue(MainRunner.lines(zip, "stop_times.txt").contains("\"100001-1\",\"22200\",\"22260\",\"2\",\"\",\"2\",\"5000\""));
        assertTrue(MainRunner.lines(zip, "calendar.txt").contains("\"100001-1\",\"TRUE\",\"TRUE\",\"TRUE\",\"TRUE\",\"TRUE\",\"FALSE\",\"FALSE\",\"2027-12-27\",\"2027-12-31\""));
        assertEquals(Arrays.asList("\"service_id\",\"date\",\"exception_type\"", "\"100001-1\",\"2027-01-02\",\"1\""),
                MainRunner.lines(zip, "calendar_dates.txt"));
        assertTrue(MainRunner.lines(zip, "routes.txt").get(1).endsWith("\"V\",\"L100001\",\"2027-01-01\",\"2027-12-31\""));
    }

    @Test
    public void usageAndInvalidInput() throws Exception {
        Path dir = folder.getRoot().toPath();
        MainRunner usage = MainRunner.run(dir, "jdf19", "gtfs", "timetable.zip");
        assertEquals(0, usage.exitCode);
        assertTrue(usage.output.startsWith("First parametr: input Data format"));

        MainRunner.zip(dir, "jdf", "timetable.zip", Collections.singletonMap("Spoje.txt", null));
        MainRunner invalid = MainRunner.run(dir, "jdf19", "gtfs", "timetable.zip", "3");
        assertEquals(1, invalid.exitCode);
        assertTrue(invalid.output.contains("Not valid TimeTable Data FORMAT"));
        assertFalse(dir.resolve("gtfs.zip").toFile().exists());
    }
}
