/*
 * Runs a command-line timetable conversion in three stages that share the static connection c to
 * an in-memory HSQLDB database. An importer chosen by the input format validates the zip and loads
 * it into SQL tables. Then initGTFS_plusSQLTables creates the gtfs_plus schema, and a convertor
 * for the same input format processes the imported tables. Finally an exporter chosen by the
 * output format runs. Each stage is timed and logged, and the connection is closed in a finally
 * block.
 */
package cz.ixroza.timetabledataconvertor.mainSystem;

import cz.ixroza.timetabledataconvertor.convertor.Convertor;
import cz.ixroza.timetabledataconvertor.convertor.GTFSConvertor;
import cz.ixroza.timetabledataconvertor.convertor.JDFConvertor;
import cz.ixroza.timetabledataconvertor.exporter.Exporter;
import cz.ixroza.timetabledataconvertor.exporter.ExporterGTFSplus;
import cz.ixroza.timetabledataconvertor.exporter.GTFSExporter;
import cz.ixroza.timetabledataconvertor.importer.GTFSImporter;
import cz.ixroza.timetabledataconvertor.importer.ImportUtil;
import cz.ixroza.timetabledataconvertor.importer.Importer;
import cz.ixroza.timetabledataconvertor.importer.JDF19Importer;
import cz.ixroza.timetabledataconvertor.tools.GTFSutil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

@SuppressWarnings("Duplicates")
public class Main {

    /**
     * Set to true in main before the connection is opened. initGTFS_plusSQLTables reads it to
     * decide whether to switch HSQLDB to PostgreSQL syntax.
     */
    static boolean hsqldb;

    /**
     * Null until main opens it. Every importer, convertor, exporter and initGTFS_plusSQLTables
     * works on this one connection, so it must stay open until export finishes.
     */
    static Connection c = null;
    private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(Main.class);
    /**
     * Stage timestamps in milliseconds. Durations are divided by 1000 with long division, so 2999
     * ms is logged as 2 seconds.
     */
    private static long importStartTime;
    private static long importEndTime;
    private static long convertStartTime;
    private static long convertEndTime;
    private static long exportStartTime;
    private static long exportEndTime;

    /**
     * Expects arguments in this order: input format, output format, file path, a numeric fourth
     * argument whose meaning depends on the input format, and an optional boolean fifth argument.
     * A non-numeric fourth argument makes valueOf throw NumberFormatException, which is not caught
     * here.
     */
    public static void main(String[] args) throws IOException {
        String filePath = "";
        String inputFormat = "";
        String outputFormat = "";
        // A route_type code passed only to JDFConvertor. It is overwritten from args[3] only when
        // the input format starts with "jdf".
        int transportType = 3; // bus by default
        // A scale factor passed only to GTFSConvertor. It is overwritten from args[3] for any
        // input format that does not start with "jdf".
        double convertToMeters = 1_000; // default - distances to km
        boolean allCols = false;

        // With three or fewer arguments, usage is printed and the JVM exits with status 0 before
        // any database work.
        if (args.length < 4) { // input format, output format, file path and fourth parameter are required
            System.out.println("First parametr: input Data format ( Now supported: \"jdf19\", \"gtfs\"");
            System.out.println("Second parametr: output Data format ( Now supported: \"gtfs\", \"gtfs+\"");
            System.out.println("Third parametr: Path to file relatively to this jar file ( e.g. \"dataToConvert.zip\"");
            System.out.println("Fourth parametr(input format = jdf19): Type of transportation. According to gtfs specification of routes.route_type. Can be found on https://developers.google.com/transit/gtfs/reference#routes_fields");
            System.out.println("Fourth parametr(input format = gtfs): Scale used in shapes and stoptimes, e.g for km insert 1000, for meters insert 1, for centimeters insert 0.01");
            System.out.println("Fifth parametr(output type = gtfs): Do you want to include all possible columns into gtfs ? true - all possible from my import, false - just the cols strict according to specification");

            System.exit(0);
        }

        inputFormat = args[0];
        outputFormat = args[1];
        filePath = args[2];
        // The check is a case-sensitive prefix match. For example, "jdf19" parses args[3] as an
        // int, while "gtfs" parses it as a double such as 1000.0.
        if (inputFormat.startsWith("jdf")) {
            transportType = Integer.valueOf(args[3]);
        } else { // inputformat is gtfs
            convertToMeters = Double.valueOf(args[3]);
        }

        // Boolean.valueOf yields true only for "true" in any letter case; any other text gives
        // false. A missing fifth argument leaves allCols false.
        if (outputFormat.startsWith("gtfs") && args.length > 4) {
            allCols = Boolean.valueOf(args[4]);
        }

        try {// to temp database

            // Assigned true unconditionally, so the HSQLDB branch below always runs.
            hsqldb = true;
            String initSQLQuery = "";
            if (hsqldb) {
                // Loads the JDBC driver class. A missing class raises ClassNotFoundException,
                // which is handled by the catch at the end of the try.
                Class.forName("org.hsqldb.jdbcDriver");
                // The mem: URL makes HSQLDB keep the database in process memory only, so nothing
                // persists after the connection is closed.
                c = DriverManager.getConnection("jdbc:hsqldb:mem:TimetableDataConvertorDB", "sa", "");
                // The init queries are handed only to GTFSImporter; the JDF importer receives the
                // raw connection instead.
                initSQLQuery = GTFSutil.getInitSQLQueriesForHsqldb();

            }

            Importer imp = null; // which importer should be used
            // Wraps the same connection and is used only by GTFSImporter.
            ImportUtil importUtil = new ImportUtil(c);
            importStartTime = System.currentTimeMillis();

            // The lowercase match accepts "GTFS" or "Jdf19". An unknown format exits with status
            // 1, so imp is never null after this switch. System.exit does not run the finally
            // block, so the connection is not closed on that path.
            switch (inputFormat.toLowerCase()) {
                case "jdf19":
                    imp = new JDF19Importer(filePath, c);
                    break;
                case "gtfs":
                    imp = new GTFSImporter(filePath, importUtil, initSQLQuery);
                    break;
                default:
                    log.error("unsupported format");
                    System.exit(1);
            }
            // The order is required: the zip is validated first, then tables are created, files
            // are read, and finally the timetable is imported. An invalid zip exits with status 1.
            if (imp.isValidZip()) {
                imp.initSQLTables();
                imp.readFiles();
                imp.importTimeTable();
                importEndTime = System.currentTimeMillis();
                log.info("importing took " + (importEndTime - importStartTime) / 1000 + " seconds.");
            } else {
                log.error("Not valid TimeTable Data FORMAT");
                System.exit(1);
            }

            // Runs after import and before any convertor exists, so the gtfs_plus schema and
            // tables are present when conversion starts. Failures are only logged inside this
            // method.
            initGTFS_plusSQLTables();

            Convertor conv = null;
            convertStartTime = System.currentTimeMillis();
            // Repeats the input-format choice to pick a matching convertor. The default branch
            // cannot be reached, because the first switch already exited on unknown formats.
            switch (inputFormat.toLowerCase()) {
                case "jdf19":
                    // getUsedTables passes the importer's table information to the convertor,
                    // tying the convertor to the importer chosen above.
                    conv = new JDFConvertor(c, imp.getUsedTables(), transportType);
                    break;
                case "gtfs":
                    conv = new GTFSConvertor(c, imp.getUsedTables(), convertToMeters);
                    break;
                default:
                    log.error("unsupported format");
                    System.exit(1); // because if we dont know format to import, we also dont know how to convert the data
            }
            conv.runConvert();
            convertEndTime = System.currentTimeMillis();
            log.info("converting took " + (convertEndTime - convertStartTime) / 1000 + " seconds.");


            exportStartTime = System.currentTimeMillis();
            Exporter exp = null;
            // The output format is chosen independently of the input format. allCols only affects
            // GTFSExporter, and "gtfs+" uses ExporterGTFSplus. Any other value exits with status
            // 1.
            switch (outputFormat.toLowerCase()) {
                case "gtfs":
                    exp = new GTFSExporter(c, allCols);
                    break;
                case "gtfs+":
                    exp = new ExporterGTFSplus(c);
                    break;
                default:
                    log.error("unsupported format");
                    System.exit(1);
            }
            exp.runExport();
            exportEndTime = System.currentTimeMillis();
            log.info("exporting took " + (exportEndTime - exportStartTime) / 1000 + " seconds.");
            // The overall time spans from the start of import to the end of export, so it covers
            // all three stages. The entry count comes from the importer's stats.
            log.info("TT Data were converted, overall elapsed time was " + (exportEndTime - importStartTime) / 1000 + " seconds. Input Zipfile contained in all csv files " + imp.getStats() + " entries.");

        } catch (ClassNotFoundException | SQLException e) {
            // Only driver-loading and SQL failures are caught here. IOException and runtime
            // exceptions propagate out of main after the finally block runs.
            log.fatal("Connection with database was not estabilished", e);
        } finally { // to temp database
            try {
                // If getConnection failed, c is still null. The resulting exception is caught by
                // the generic handler below and logged as fatal.
                c.close();
            } catch (Exception e) {
                log.fatal("Connection with database was not closed", e);
            }
        }

    }


    /**
     * Creates, through one Statement closed by try-with-resources, the gtfs_plus schema, two
     * coordinate domains and the gtfs_plus tables. The first failing statement ends the method,
     * leaves already-created objects in place and is only logged, so callers cannot detect
     * failure. A second call fails immediately at CREATE SCHEMA because the schema already exists.
     */
    public static void initGTFS_plusSQLTables() {
        try (Statement sttm = c.createStatement()) {
            sttm.execute("CREATE SCHEMA gtfs_plus");
            // DECIMAL(10,7) allows three integer digits and seven decimals, for example
            // 50.0755381. The CHECK then limits latitude to -90..90, and the next domain limits
            // longitude to -180..180.
            sttm.execute("CREATE DOMAIN gtfs_plus.wgs84_lat AS DECIMAL(10,7) CHECK(VALUE >= -90 AND VALUE <= 90)");
            sttm.execute("CREATE DOMAIN gtfs_plus.wgs84_lon AS DECIMAL(10,7) CHECK(VALUE >= -180 AND VALUE <= 180)");
            if (hsqldb) {
                // PostgreSQL syntax mode lets HSQLDB accept the text type used in every table
                // below, so it must run before the first CREATE TABLE.
                sttm.execute("SET DATABASE SQL SYNTAX PGS TRUE");
            }

            // agency_timezone falls back to 'Europe/Prague' when an insert omits it. agency_id,
            // agency_name and agency_url are required.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_agency ( " +
                    "agency_id text NOT NULL, " +
                    " agency_vat_id character varying(14), " +
                    " agency_name text NOT NULL, " +
                    " agency_type smallint, " +
                    " agency_person text, " +
                    " agency_address text, " +
                    " agency_url text NOT NULL, " +
                    " agency_timezone text NOT NULL DEFAULT 'Europe/Prague', " +
                    " agency_lang text, " +
                    " agency_phone text, " +
                    " agency_phone_dispatching text, " +
                    " agency_phone_information text, " +
                    " agency_fax text, " +
                    " agency_email text, " +
                    " agency_fare_url text " +
                    ")");

            // Each weekday flag and both dates are NOT NULL, so every service row must state all
            // seven days and a date range.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_calendar ( " +
                    "service_id text NOT NULL, " +
                    " monday boolean NOT NULL, " +
                    " tuesday boolean NOT NULL, " +
                    " wednesday boolean NOT NULL, " +
                    " thursday boolean NOT NULL, " +
                    " friday boolean NOT NULL, " +
                    " saturday boolean NOT NULL, " +
                    " sunday boolean NOT NULL, " +
                    " start_date date NOT NULL, " +
                    " end_date date NOT NULL " +
                    ")");

            // exception_type is limited by CHECK to 1 or 2. Any other value makes the insert fail.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_calendar_dates ( " +
                    "service_id text NOT NULL, " +
                    " date date NOT NULL, " +
                    " exception_type smallint NOT NULL, " +
                    " CONSTRAINT gtfs_calendar_dates_exception_type_check CHECK (exception_type >= 1 AND exception_type <= 2) " +
                    ")");

            // price keeps three decimal places, and currency_type is a fixed three-character code.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_fare_attributes ( " +
                    "fare_id text NOT NULL, " +
                    " price DECIMAL(10,3) NOT NULL, " +
                    " currency_type character(3) NOT NULL, " +
                    " payment_method boolean NOT NULL, " +
                    " transfers smallint, " +
                    " transfer_duration integer " +
                    ")");

            // Only fare_id is required; the route and zone columns are optional filters.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_fare_rules ( " +
                    "fare_id text NOT NULL, " +
                    " route_id text, " +
                    " origin_id text, " +
                    " destination_id text, " +
                    " contains_id text " +
                    ")");

            // Every column is nullable, so a row may hold any subset of feed metadata.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_feed_info ( " +
                    "feed_publisher_name text, " +
                    " feed_publisher_url text, " +
                    " feed_lang text, " +
                    " feed_start_date date, " +
                    " feed_end_date date, " +
                    " feed_version text " +
                    ")");

            // start_time and end_time are strings of up to eight characters, enough for HH:MM:SS
            // such as 06:30:00.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_frequencies ( " +
                    "trip_id text NOT NULL, " +
                    " start_time character varying(8) NOT NULL, " +
                    " end_time character varying(8) NOT NULL, " +
                    " headway_secs integer NOT NULL, " +
                    " exact_times boolean " +
                    ")");

            // route_type must be 0..7, so the transport type passed to JDFConvertor must fall in
            // this range for route inserts to succeed. Both names are required.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_routes ( " +
                    "route_id text NOT NULL, " +
                    " agency_id text NOT NULL, " +
                    " route_short_name text NOT NULL, " +
                    " route_long_name text NOT NULL, " +
                    " route_desc text, " +
                    " route_type smallint NOT NULL, " +
                    " route_url text, " +
                    " route_color text, " +
                    " route_text_color text, " +
                    " route_range character varying(3), " +
                    " license_number character varying(48), " +
                    " license_valid_from date, " +
                    " license_valid_to date, " +
                    " CONSTRAINT gtfs_routes_route_type_check CHECK (route_type >= 0 AND route_type <= 7) " +
                    ")");

            // Coordinates use the gtfs_plus domains, so an out-of-range latitude or longitude is
            // rejected on insert. shape_dist_traveled is an integer.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_shapes ( " +
                    "shape_id text NOT NULL, " +
                    " shape_pt_lat gtfs_plus.wgs84_lat NOT NULL, " +
                    " shape_pt_lon gtfs_plus.wgs84_lon NOT NULL, " +
                    " shape_pt_sequence integer NOT NULL, " +
                    " shape_dist_traveled integer " +
                    ")");

            // Unlike the frequencies table, arrival and departure times are integers here.
            // pickup_type and drop_off_type are both limited to 0..3.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_stop_times ( " +
                    "trip_id text NOT NULL, " +
                    " arrival_time integer NOT NULL, " +
                    " departure_time integer NOT NULL, " +
                    " stop_id text NOT NULL, " +
                    " bay_id character varying(48), " +
                    " stop_sequence integer NOT NULL, " +
                    " stop_headsign text, " +
                    " pickup_type smallint, " +
                    " drop_off_type smallint, " +
                    " shape_dist_traveled integer, " +
                    " CONSTRAINT gtfs_stop_times_drop_off_type_check CHECK (drop_off_type >= 0 AND drop_off_type <= 3), " +
                    " CONSTRAINT gtfs_stop_times_pickup_type_check CHECK (pickup_type >= 0 AND pickup_type <= 3) " +
                    ")");

            // Stop coordinates use the same range-checked domains as shapes. wheelchair_boarding
            // must be 0..2, while the other extra attribute columns have no range checks.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_stops (" +
                    "stop_id text NOT NULL, " +
                    "stop_code text, " +
                    "stop_name text NOT NULL, " +
                    "stop_desc text, " +
                    "stop_lat gtfs_plus.wgs84_lat NOT NULL, " +
                    "stop_lon gtfs_plus.wgs84_lon NOT NULL, " +
                    "nearby_town text, " +
                    "country character varying(3), " +
                    "zone_id text, " +
                    "stop_url text, " +
                    "location_type boolean, " +
                    "parent_station text, " +
                    "stop_timezone text, " +
                    "wheelchair_boarding smallint, " +
                    "snack_bar boolean, " +
                    "toilet smallint, " +
                    "blind_ready boolean, " +
                    "drop_off_type smallint, " +
                    "pickup_type smallint, " +
                    "connection smallint, " +
                    "CONSTRAINT gtfs_stops_wheelchair_boarding_check CHECK (wheelchair_boarding >= 0 AND wheelchair_boarding <= 2)" +
                    ")");
            
            // Holds the stop order of each route, keyed by route_id and stop_sequence, with
            // per-stop pickup and drop-off types.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_stops_routes(" +
                "route_id text NOT NULL, " +
                "stop_sequence integer NOT NULL, " +
                "stop_id text NOT NULL, " +
                "drop_off_type smallint, " +
                "pickup_type smallint" +
                ")");

            // transfer_type must be 0..3. min_transfer_time is optional.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_transfers ( " +
                    "from_stop_id text NOT NULL, " +
                    " to_stop_id text NOT NULL, " +
                    " transfer_type smallint NOT NULL, " +
                    " min_transfer_time integer, " +
                    " CONSTRAINT gtfs_transfers_transfer_type_check CHECK (transfer_type >= 0 AND transfer_type <= 3) " +
                    ")");

            // Besides the standard trip columns, the table carries service attributes as nullable
            // columns; only route_id, service_id and trip_id are required.
            sttm.execute("CREATE TABLE gtfs_plus.gtfs_plus_trips (" +
                "route_id text NOT NULL, " +
                "service_id text NOT NULL, " +
                "trip_id text NOT NULL, " +
                "trip_headsign text, " +
                "trip_short_name text, " +
                "direction_id boolean, " +
                "block_id text, " +
                "shape_id text, " +
                "waits_for text, " +
                "waiting_trip text, " +
                "wheelchair_boarding smallint, " +
                "seat_reservation_ticket smallint, " +
                "snack_bar_onboard boolean, " +
                "large_luggages_allowed boolean, " +
                "bicycles_allowed boolean, " +
                "self_check_in boolean, " +
                "integrated_in character varying(20), " +
                "additional_info text" +
                ")");

            // Reached only when every statement above succeeded.
            log.debug("gtfs+ tables were initialised");
        } catch (
                SQLException ex) {
            // The exception is logged and not rethrown, so main continues into conversion even
            // when table creation failed partway.
            log.error("GTFS+ tables were not initialised", ex);
        }
    }

}
