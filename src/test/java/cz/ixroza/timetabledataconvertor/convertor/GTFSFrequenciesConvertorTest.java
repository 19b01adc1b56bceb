/*
 * Packs the sample GTFS feed, imports it into a named in-memory HSQLDB and runs
 * GTFSFrequenciesConvertor, then reads back each trip's stop times as "arrival departure stop"
 * strings. Each test uses its own database name, so one test's tables never reach the other.
 */
package cz.ixroza.timetabledataconvertor.convertor;

import static org.junit.Assert.assertEquals;

import cz.ixroza.timetabledataconvertor.importer.GTFSImporter;
import cz.ixroza.timetabledataconvertor.importer.ImportUtil;
import cz.ixroza.timetabledataconvertor.mainSystem.MainRunner;
import cz.ixroza.timetabledataconvertor.tools.GTFSutil;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * A frequency of the sample feed expanded into stop times of its trip
 */
public class GTFSFrequenciesConvertorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The import steps run in this order: tables are created, files are read, then rows are
     * inserted. The JdbcTemplate wraps the same connection with suppressClose set, so the
     * connection stays open until the test's try block closes it.
     */
    private JdbcTemplate expand(Connection c, Map<String, String> replaced) throws Exception {
        Path zip = MainRunner.zip(folder.getRoot().toPath(), "gtfs", "feed.zip", replaced);
        GTFSImporter imp = new GTFSImporter(zip.toString(), new ImportUtil(c), GTFSutil.getInitSQLQueriesForHsqldb());
        imp.initSQLTables();
        imp.readFiles();
        imp.importTimeTable();
        JdbcTemplate jdbcTemplate = new JdbcTemplate(new SingleConnectionDataSource(c, true));
        new GTFSFrequenciesConvertor(jdbcTemplate).runConvert();
        return jdbcTemplate;
    }

    private List<String> stopTimes(JdbcTemplate jdbcTemplate, String tripId) {
        // Rows come out ordered by departure_time, then stop_id, which is the order the expected
        // lists follow.
        return jdbcTemplate.queryForList("SELECT arrival_time || ' ' || departure_time || ' ' || stop_id FROM gtfs.gtfs_stop_times "
                + "WHERE trip_id = ? ORDER BY departure_time, stop_id", String.class, tripId);
    }

    @Test
    public void frequencyBecomesOneCopyOfTheTripPerDeparture() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:frequencies", "sa", "")) {
            JdbcTemplate jdbcTemplate = expand(c, Collections.emptyMap());

            // In the sample feed T3 runs 07:00 to 08:00 every 1200 s. 3600 / 1200 gives 3 gaps and
            // 4 departures, end time included, and each copy adds S1 and then S2 ten minutes
            // later, so there are 8 rows.
            assertEquals(Arrays.asList("07:00:00 07:00:00 S1", "07:10:00 07:10:00 S2", "07:20:00 07:20:00 S1", "07:30:00 07:30:00 S2",
                    "07:40:00 07:40:00 S1", "07:50:00 07:50:00 S2", "08:00:00 08:00:00 S1", "08:10:00 08:10:00 S2"),
                    stopTimes(jdbcTemplate, "T3"));
            // Trips without a frequency keep their stop times, and the frequency rows are removed
            // once they are expanded.
            assertEquals(Integer.valueOf(4), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM gtfs.gtfs_stop_times WHERE trip_id <> ?", Integer.class, "T3"));
            assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM gtfs.gtfs_frequencies", Integer.class));
        }
    }

    @Test
    public void timesPastMidnightKeepTheirHours() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:midnight", "sa", "")) {
            // T3 runs on past midnight, T2's own stop times are 25:00 and 25:10
            JdbcTemplate jdbcTemplate = expand(c, Collections.singletonMap("frequencies.txt",
                    "trip_id,start_time,end_time,headway_secs\nT3,23:40:00,24:20:00,1200\nT2,06:00:00,06:10:00,600\n"));

            // 23:40 to 24:20 every 1200 s gives departures at 23:40, 24:00 and 24:20; times keep
            // counting past 24 instead of wrapping to 00.
            assertEquals(Arrays.asList("23:40:00 23:40:00 S1", "23:50:00 23:50:00 S2", "24:00:00 24:00:00 S1", "24:10:00 24:10:00 S2",
                    "24:20:00 24:20:00 S1", "24:30:00 24:30:00 S2"), stopTimes(jdbcTemplate, "T3"));
            // T2 gets two departures, 06:00 and 06:10 (every 600 s). Its trip stops first at S2
            // and then at S1 ten minutes later, and its own 25:00 times no longer appear.
            assertEquals(Arrays.asList("06:00:00 06:00:00 S2", "06:10:00 06:10:00 S1", "06:10:00 06:10:00 S2", "06:20:00 06:20:00 S1"),
                    stopTimes(jdbcTemplate, "T2"));
        }
    }
}
