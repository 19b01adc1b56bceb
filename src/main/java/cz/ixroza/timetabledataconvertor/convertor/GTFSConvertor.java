/*
 * Converts imported GTFS tables by dispatching each table name from a caller-supplied list to a
 * transformator registered for it. The constructor first derives an agency id from
 * gtfs.gtfs_agency. It then builds the table-to-transformator map, handing that id to the agency
 * and routes transformators. runConvert walks the list in its given order and calls convert for
 * each name. All transformators share the one JDBC connection, and the frequencies, stop times and
 * shapes transformators also share one SQLCreator.
 */
package cz.ixroza.timetabledataconvertor.convertor;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsAgencyTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsCalendarDatesTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsCalendarTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsFareAttributesTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsFareRulesTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsFeedInfoTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsFrequenciesTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsRoutesTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsShapesTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsStopTimesTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsStopsTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsTransfersTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs.GtfsTripsTransformator;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class GTFSConvertor implements Convertor {

    private Connection c;
    /**
     * Abbreviation built in initAgencyId; it stays null if that query throws, and is empty when
     * the table does not hold exactly one row.
     */
    private String agency_id = null;
    /**
     * Factor handed unchanged to the stop times and shapes transformators.
     */
    private double converToMeters;
    private SQLCreator sqlCreator;
    private ArrayList<String> usedTables;
    /**
     * Keys are schema-qualified table names; a name from usedTables with no entry here is skipped.
     */
    private HashMap<String, Transformator> transformTable = new HashMap<String, Transformator>();
    private static final Logger log = Logger.getLogger(GTFSConvertor.class.getName());

    /**
     * complete module for converting a given table
     * @param inputTable
     */
    public void convert(String inputTable) {
        // A name without a registered transformator is only logged, so an unknown or unsupported
        // table never stops the run.
        if (transformTable.containsKey(inputTable)) {
            transformTable.get(inputTable).transform();
            log.info("data from table " + inputTable + " were converted");
        } else {
            log.info("not converting data from table " + inputTable);
        }
    }

    /**
     * Queries the database during construction; if gtfs.gtfs_agency cannot be read, the error is
     * logged and the transformators receive a null agency id.
     */
    public GTFSConvertor(Connection c, ArrayList<String> usedTables, double convertToMeters) {
        this.c = c;
        this.converToMeters = convertToMeters;
        this.usedTables = usedTables;
        sqlCreator = new SQLCreator();
        // agency id has to be known before the transformators are created
        initAgencyId();
        initTransformTable();
    }

    /**
     * run outer loop
     */
    public void runConvert() {
        // Tables are converted in exactly the order the caller listed them; no reordering happens
        // here, so any dependency between tables rests on the order of usedTables.
        for (int i = 0; i < usedTables.size(); i++) {
            convert(usedTables.get(i));
        }
    }

    /**
     * initialize transform map
     */
    private void initTransformTable() {
        // Each transformator is created once and reused for the run; adding a GTFS table only
        // needs another entry keyed by its schema-qualified name.
        transformTable.put("gtfs.gtfs_agency", new GtfsAgencyTransformator(c, agency_id));
        transformTable.put("gtfs.gtfs_calendar", new GtfsCalendarTransformator(c));
        transformTable.put("gtfs.gtfs_calendar_dates", new GtfsCalendarDatesTransformator(c));
        transformTable.put("gtfs.gtfs_fare_attributes", new GtfsFareAttributesTransformator(c));
        transformTable.put("gtfs.gtfs_fare_rules", new GtfsFareRulesTransformator(c));
        transformTable.put("gtfs.gtfs_feed_info", new GtfsFeedInfoTransformator(c));
        transformTable.put("gtfs.gtfs_frequencies", new GtfsFrequenciesTransformator(c, sqlCreator));
        transformTable.put("gtfs.gtfs_routes", new GtfsRoutesTransformator(c, agency_id));
        transformTable.put("gtfs.gtfs_stops", new GtfsStopsTransformator(c));
        transformTable.put("gtfs.gtfs_transfers", new GtfsTransfersTransformator(c));
        transformTable.put("gtfs.gtfs_trips", new GtfsTripsTransformator(c));
        transformTable.put("gtfs.gtfs_stop_times", new GtfsStopTimesTransformator(c, sqlCreator, converToMeters));
        transformTable.put("gtfs.gtfs_shapes", new GtfsShapesTransformator(c, sqlCreator, converToMeters));
    }

    /**
     * initialize agency id
     */
    private void initAgencyId() {
        ResultSet rs;
        try (Statement st = c.createStatement()) {
            // Counts rows first because an id is only derived when the feed has a single agency.
            String query = "SELECT COUNT(*) FROM gtfs.gtfs_agency";
            rs = st.executeQuery(query);
            rs.next();
            if (rs.getInt(1) == 1) {
                query = "SELECT gtfs.gtfs_agency.agency_name FROM gtfs.gtfs_agency";
                ResultSet rs2 = st.executeQuery(query);
                rs2.next();
                // Trimming keeps leading and trailing spaces out of the initial-letter scan below.
                String agency_name = rs2.getString("agency_name").trim();
                agency_id = String.valueOf(agency_name.charAt(0));
                int spaceIndex;
                // Takes the character after each space, then turns that space into an underscore
                // so the next indexOf finds the following one; for example "Prague Bus Lines"
                // gives "P", then "PB", then "PBL". Two spaces in a row contribute the second
                // space itself as a character.
                while (agency_name.contains(" ")) {
                    spaceIndex = agency_name.indexOf(" ");
                    agency_id = agency_id.concat(String.valueOf(agency_name.charAt(spaceIndex + 1)));
                    agency_name = agency_name.replaceFirst(" ", "_");
                }
            } else {
                // Zero or several agencies leave the id empty rather than null.
                agency_id = "";
            }
        } catch (SQLException ex) {
            // On failure agency_id is left as it was (null) and construction continues with the
            // transform map.
            log.error("could not determine agency_id", ex);
        }
    }
}
