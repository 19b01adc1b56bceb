/*
 * Checks how imported values become SQL literals: the GTFS formater pattern keyed by file and
 * column, the GTFS importer's row padding together with apostrophe doubling in an INSERT, and the
 * JDF importer's trimming of a row's last field.
 */
package cz.ixroza.timetabledataconvertor.importer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cz.ixroza.timetabledataconvertor.mainSystem.MainRunner;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.tools.GTFSutil;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How the values of the imported files become SQL values
 */
public class ImportRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Keys join the file name and the column with an underscore, e.g. "calendar.txt_start_date".
     */
    private final HashMap<String, SqlFormater> gtfsPattern = new GTFSutil().getImportDataPattern();

    private String format(String key, String value) {
        return gtfsPattern.get(key).format(value);
    }

    @Test
    public void gtfsFormatersFollowTheColumns() {
        assertEquals("'2027-01-31'", format("calendar.txt_start_date", "20270131"));
        // A required date (calendar_dates date) turns empty input into '', while an optional one
        // (feed_start_date) turns it into null.
        assertEquals("''", format("calendar_dates.txt_date", ""));
        assertEquals("null", format("feed_info.txt_feed_start_date", ""));
        // Flag columns differ on empty input: location_type gives null, monday gives FALSE.
        assertEquals("TRUE", format("stops.txt_location_type", "1"));
        assertEquals("null", format("stops.txt_location_type", ""));
        assertEquals("FALSE", format("calendar.txt_monday", ""));
        // Times past 24 hours stay as quoted text.
        assertEquals("'25:10:00'", format("stop_times.txt_arrival_time", "25:10:00"));
        assertEquals("null", format("routes.txt_route_desc", ""));
    }

    @Test
    public void anApostropheIsQuotedOnceForGtfs() throws Exception {
        Path zip = MainRunner.zip(folder.getRoot().toPath(), "gtfs", "feed.zip", Collections.emptyMap());
        ArrayList<String[]> content = new ArrayList<>();
        content.add(new String[]{"S1", "U Luž'ánek"});
        content.add(new String[]{"S2"});
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:rules", "sa", "")) {
            // The importer is built with empty init SQL because only validation runs; it pads the
            // one-field row with empty strings up to the three fields asserted below.
            new GTFSImporter(zip.toString(), new ImportUtil(c), "").validateFileContent(content, 2);
        }

        assertArrayEquals(new String[]{"S2", "", ""}, content.get(1));
        HashMap<String, String> row = new HashMap<>();
        row.put("stop_name", content.get(0)[1]);
        HashMap<String, SqlFormater> formaters = new HashMap<>();
        formaters.put("stop_name", gtfsPattern.get("stops.txt_stop_name"));
        // The single apostrophe is doubled inside the quoted literal, as SQL requires.
        assertEquals("INSERT INTO gtfs.gtfs_stops (stop_name) VALUES ('U Luž''ánek')",
                new SQLCreator().createInsertSql(row, "gtfs.gtfs_stops", formaters));
    }

    @Test
    public void jdfLastFieldLosesQuoteAndSemicolonAndKeepsApostrophe() throws Exception {
        Path zip = MainRunner.zip(folder.getRoot().toPath(), "jdf", "timetable.zip", Collections.emptyMap());
        ArrayList<String[]> content = new ArrayList<>(Arrays.<String[]>asList(new String[]{"1", "U Luž'ánek\";"}));
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:rules", "sa", "")) {
            // JDF validation strips the trailing quote and semicolon from the last field but
            // leaves the apostrophe.
            new JDF19Importer(zip.toString(), c).validateFileContent(content);
        }

        assertArrayEquals(new String[]{"1", "U Luž'ánek"}, content.get(0));
    }
}
