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

    @Test
    public void frequencyBecomesOneCopyOfTheTripPerDeparture() throws Exception {
        Path zip = MainRunner.zip(folder.getRoot().toPath(), "gtfs", "feed.zip", Collections.emptyMap());
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:frequencies", "sa", "")) {
            GTFSImporter imp = new GTFSImporter(zip.toString(), new ImportUtil(c), GTFSutil.getInitSQLQueriesForHsqldb());
            imp.initSQLTables();
            imp.readFiles();
            imp.importTimeTable();
            JdbcTemplate jdbcTemplate = new JdbcTemplate(new SingleConnectionDataSource(c, true));

            new GTFSFrequenciesConvertor(jdbcTemplate).runConvert();

            assertEquals(Arrays.asList("07:00:00 07:00:00 S1", "07:10:00 07:10:00 S2", "07:20:00 07:20:00 S1", "07:30:00 07:30:00 S2",
                    "07:40:00 07:40:00 S1", "07:50:00 07:50:00 S2", "08:00:00 08:00:00 S1", "08:10:00 08:10:00 S2"),
                    jdbcTemplate.queryForList("SELECT arrival_time || ' ' || departure_time || ' ' || stop_id FROM gtfs.gtfs_stop_times "
                            + "WHERE trip_id = ? ORDER BY departure_time", String.class, "T3"));
            assertEquals(Integer.valueOf(4), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM gtfs.gtfs_stop_times WHERE trip_id <> ?", Integer.class, "T3"));
            assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM gtfs.gtfs_frequencies", Integer.class));
        }
    }
}
