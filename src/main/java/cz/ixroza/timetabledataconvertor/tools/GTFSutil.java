/*
 * Holds the GTFS import rules: a lookup from each known feed file and column to the SqlFormater
 * for its values, and the DDL that builds a gtfs schema with one table per file the lookup knows.
 * A lookup key is the file name, an underscore and the column name, all lowercased. isGtfsField
 * and removeNonGtfsFields both test membership of that one map, which the constructor fills. The
 * DDL comes as two whole-script strings, assembled once when the class loads, and as a list that
 * getDBCreatingQueries builds fresh on each call. Two small helpers render a LocalDate as an
 * unpadded year followed by a two-digit month and a two-digit day.
 */
package cz.ixroza.timetabledataconvertor.tools;

import cz.ixroza.timetabledataconvertor.sqlformater.GTFSDate;
import cz.ixroza.timetabledataconvertor.sqlformater.GTFSReqDate;
import cz.ixroza.timetabledataconvertor.sqlformater.NumImp;
import cz.ixroza.timetabledataconvertor.sqlformater.NumberBoolean;
import cz.ixroza.timetabledataconvertor.sqlformater.NumberReqBoolean;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToReqString;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

public class GTFSutil {

    /**
     * Keys are "file_column" in lower case, such as "stops.txt_stop_lat". The constructor fills
     * the map before any lookup can run. Being an instance field, each GTFSutil owns its own map
     * and its own formatter objects.
     */
    private HashMap<String, SqlFormater> importDataPattern = new HashMap<String, SqlFormater>();
    /**
     * Set once by the static block on first class load and never reassigned, so every instance and
     * every caller sees the same script text.
     */
    private static String initSQLQueriesForPSG;
    private static String initSQLQueriesForHsqldb;
    static {
        // The table statements are built once and appended to both scripts, so the two scripts
        // differ only in their header statements.
        StringBuilder schema_body = new StringBuilder();

        // Every statement ends with a semicolon and all are joined into one string. HSQLDB
        // compiles such a string as a whole before it runs any of it, so GTFSImporter runs
        // getDBCreatingQueries one statement at a time instead.
        schema_body.append("CREATE TABLE gtfs.gtfs_calendar_dates (service_id TEXT NOT NULL, date date NOT NULL, exception_type smallint NOT NULL, CONSTRAINT gtfs_calendar_dates_exception_type_check CHECK (exception_type >= 1 AND exception_type <= 2));");
        schema_body.append("CREATE TABLE gtfs.gtfs_calendar (service_id text NOT NULL, monday boolean NOT NULL, tuesday boolean NOT NULL, wednesday boolean NOT NULL, thursday boolean NOT NULL, friday boolean NOT NULL, saturday boolean NOT NULL, sunday boolean NOT NULL, start_date date NOT NULL, end_date date NOT NULL);");
        schema_body.append("CREATE TABLE gtfs.gtfs_agency (agency_id text, agency_name text NOT NULL, agency_url text NOT NULL, agency_timezone text NOT NULL, agency_lang text, agency_phone text, agency_fare_url text);");
        schema_body.append("CREATE TABLE gtfs.gtfs_fare_attributes (fare_id text NOT NULL, price DECIMAL(10,3) NOT NULL, currency_type character(3) NOT NULL, payment_method boolean NOT NULL, transfers smallint, transfer_duration integer);");
        schema_body.append("CREATE TABLE gtfs.gtfs_fare_rules(fare_id text NOT NULL, route_id text, origin_id text, destination_id text, contains_id text);");
        schema_body.append("CREATE TABLE gtfs.gtfs_frequencies(trip_id text NOT NULL, start_time character varying(8) NOT NULL, end_time character varying(8) NOT NULL, headway_secs integer NOT NULL, exact_times boolean);");
        schema_body.append("CREATE TABLE gtfs.gtfs_routes(route_id text NOT NULL, agency_id text, route_short_name text NOT NULL, route_long_name text NOT NULL, route_desc text, route_type smallint NOT NULL, route_url text, route_color text, route_text_color text, CONSTRAINT gtfs_routes_route_type_check CHECK (route_type >= 0 AND route_type <= 7));");
        // Both coordinates use the domains created in the header, so this statement only succeeds
        // after those CREATE DOMAIN statements have run; the same holds for gtfs_stops.
        schema_body.append("CREATE TABLE gtfs.gtfs_shapes(shape_id text NOT NULL, shape_pt_lat gtfs.wgs84_lat NOT NULL, shape_pt_lon gtfs.wgs84_lon NOT NULL, shape_pt_sequence integer NOT NULL, shape_dist_traveled DECIMAL(10,3));");
        // Times are stored as text of at most eight characters, so a value such as "25:10:00" fits
        // as well as "08:15:00".
        schema_body.append("CREATE TABLE gtfs.gtfs_stop_times(trip_id text NOT NULL, arrival_time character varying(8) NOT NULL, departure_time character varying(8) NOT NULL, stop_id text NOT NULL, stop_sequence integer NOT NULL, stop_headsign text, pickup_type smallint, drop_off_type smallint, shape_dist_traveled DECIMAL(10,3), CONSTRAINT gtfs_stop_times_drop_off_type_check CHECK (drop_off_type >= 0 AND drop_off_type <= 3), CONSTRAINT gtfs_stop_times_pickup_type_check CHECK (pickup_type >= 0 AND pickup_type <= 3));");
        schema_body.append("CREATE TABLE gtfs.gtfs_stops(stop_id text NOT NULL, stop_code text, stop_name text NOT NULL, stop_desc text, stop_lat gtfs.wgs84_lat NOT NULL, stop_lon gtfs.wgs84_lon NOT NULL, zone_id text, stop_url text, location_type boolean, parent_station text, stop_timezone text, wheelchair_boarding smallint, CONSTRAINT gtfs_stops_wheelchair_boarding_check CHECK (wheelchair_boarding >= 0 AND wheelchair_boarding <= 2));");
        schema_body.append("CREATE TABLE gtfs.gtfs_transfers(from_stop_id text NOT NULL, to_stop_id text NOT NULL, transfer_type smallint NOT NULL, min_transfer_time integer, CONSTRAINT gtfs_transfers_transfer_type_check CHECK (transfer_type >= 0 AND transfer_type <= 3));");
        schema_body.append("CREATE TABLE gtfs.gtfs_trips(route_id text NOT NULL, " +
                " service_id text NOT NULL, " +
                " trip_id text NOT NULL, " +
                " trip_headsign text, " +
                " trip_short_name text, " +
                " direction_id boolean, " +
                " block_id text, " +
                " shape_id text);");
        schema_body.append("CREATE TABLE gtfs.gtfs_feed_info (feed_publisher_name text NOT NULL, feed_publisher_url text NOT NULL, feed_lang text NOT NULL, feed_start_date date, feed_end_date date, feed_version text);");

        // The header must come first: every table lives in the gtfs schema, and two tables
        // reference the domains.
        StringBuilder schema_header = new StringBuilder();
        schema_header.append("CREATE SCHEMA gtfs;");
        // DECIMAL(10,7) keeps seven fractional digits and leaves three whole digits, which is
        // enough for 180. The CHECK rejects an out-of-range value when a row is inserted or
        // updated.
        schema_header.append("CREATE DOMAIN gtfs.wgs84_lat AS DECIMAL(10,7) CHECK(VALUE >= -90 AND VALUE <= 90);");
        schema_header.append("CREATE DOMAIN gtfs.wgs84_lon AS DECIMAL(10,7) CHECK(VALUE >= -180 AND VALUE <= 180);");
        // Only the PSG script carries this statement, ahead of all the table statements; the
        // HSQLDB script below is otherwise identical.
        schema_header.append("SET DATABASE SQL SYNTAX PGS TRUE;");
        schema_header.append(schema_body.toString());
        GTFSutil.initSQLQueriesForPSG = schema_header.toString();

        // A fresh builder is needed here; appending to the old one would prefix the HSQLDB script
        // with the whole PSG script.
        schema_header = new StringBuilder();
        schema_header.append("CREATE SCHEMA gtfs;");
        schema_header.append("CREATE DOMAIN gtfs.wgs84_lat AS DECIMAL(10,7) CHECK(VALUE >= -90 AND VALUE <= 90);");
        schema_header.append("CREATE DOMAIN gtfs.wgs84_lon AS DECIMAL(10,7) CHECK(VALUE >= -180 AND VALUE <= 180);");
        schema_header.append(schema_body.toString());
        GTFSutil.initSQLQueriesForHsqldb = schema_header.toString();
    }

    /**
     * The map is filled here, so a GTFSutil is ready for lookups as soon as it is constructed.
     */
    public GTFSutil(){
        initHashMap();
    }

    /**
     * The whole key is lowercased, file name included. isGtfsField("STOPS.txt", "Stop_Lat") builds
     * "stops.txt_stop_lat" and returns true, while ("stops", "stop_lat") builds "stops_stop_lat"
     * and returns false. Because String.concat is called on file_name and takes column_name as its
     * argument, a null in either one throws a NullPointerException.
     */
    public boolean isGtfsField(String file_name, String column_name) {
        return importDataPattern.containsKey(file_name.concat("_").concat(column_name).toLowerCase());
    }

    private void initHashMap() {
        // One instance of each formatter type is created and put under many keys, so every column
        // of the same kind gets back the same shared object from a lookup.
        SqlFormater ni, srs, ss, bn, nrb, grd, gd;
        ni = new NumImp();
        srs = new StringToReqString();
        ss = new StringToString();
        bn = new NumberBoolean();
        nrb = new NumberReqBoolean();
        grd = new GTFSReqDate();
        gd = new GTFSDate();

        // Every key is written in lower case because isGtfsField lowercases before it looks up; a
        // key containing an upper-case letter could never match. Within agency, the three srs
        // columns are exactly the ones the DDL marks NOT NULL.
        importDataPattern.put("agency.txt_agency_id", ss);
        importDataPattern.put("agency.txt_agency_name", srs);
        importDataPattern.put("agency.txt_agency_url", srs);
        importDataPattern.put("agency.txt_agency_timezone", srs);
        importDataPattern.put("agency.txt_agency_lang", ss);
        importDataPattern.put("agency.txt_agency_phone", ss);
        importDataPattern.put("agency.txt_agency_fare_url", ss);

        importDataPattern.put("stops.txt_stop_id", srs);
        importDataPattern.put("stops.txt_stop_code", ss);
        importDataPattern.put("stops.txt_stop_name", srs);
        importDataPattern.put("stops.txt_stop_desc", ss);
        // The coordinates map to ni here, while the matching table columns use the wgs84 domains,
        // so range checking happens in the database.
        importDataPattern.put("stops.txt_stop_lat", ni);
        importDataPattern.put("stops.txt_stop_lon", ni);
        importDataPattern.put("stops.txt_zone_id", ss);
        importDataPattern.put("stops.txt_stop_url", ss);
        importDataPattern.put("stops.txt_location_type", bn);
        importDataPattern.put("stops.txt_parent_station", ss);
        importDataPattern.put("stops.txt_stop_timezone", ss);
        importDataPattern.put("stops.txt_wheelchair_boarding", ni);

        importDataPattern.put("routes.txt_route_id", srs);
        importDataPattern.put("routes.txt_agency_id", ss);
        importDataPattern.put("routes.txt_route_short_name", srs);
        importDataPattern.put("routes.txt_route_long_name", srs);
        importDataPattern.put("routes.txt_route_desc", ss);
        importDataPattern.put("routes.txt_route_type", ni);
        importDataPattern.put("routes.txt_route_url", ss);
        importDataPattern.put("routes.txt_route_color", ss);
        importDataPattern.put("routes.txt_route_text_color", ss);

        importDataPattern.put("trips.txt_route_id", srs);
        importDataPattern.put("trips.txt_service_id", srs);
        importDataPattern.put("trips.txt_trip_id", srs);
        importDataPattern.put("trips.txt_trip_headsign", ss);
        importDataPattern.put("trips.txt_trip_short_name", ss);
        importDataPattern.put("trips.txt_direction_id", bn);
        importDataPattern.put("trips.txt_block_id", ss);
        importDataPattern.put("trips.txt_shape_id", ss);

        importDataPattern.put("stop_times.txt_trip_id", srs);
        // Arrival and departure times are mapped as strings, in line with the varchar(8) columns
        // in gtfs_stop_times.
        importDataPattern.put("stop_times.txt_arrival_time", srs);
        importDataPattern.put("stop_times.txt_departure_time",srs);
        importDataPattern.put("stop_times.txt_stop_id", srs);
        importDataPattern.put("stop_times.txt_stop_sequence", ni);
        importDataPattern.put("stop_times.txt_stop_headsign", ss);
        importDataPattern.put("stop_times.txt_pickup_type", ni);
        importDataPattern.put("stop_times.txt_drop_off_type", ni);
        importDataPattern.put("stop_times.txt_shape_dist_traveled", ni);

        importDataPattern.put("calendar.txt_service_id", srs);
        // Each weekday flag uses nrb, and each matches a NOT NULL boolean column in gtfs_calendar.
        importDataPattern.put("calendar.txt_monday", nrb);
        importDataPattern.put("calendar.txt_tuesday", nrb);
        importDataPattern.put("calendar.txt_wednesday", nrb);
        importDataPattern.put("calendar.txt_thursday", nrb);
        importDataPattern.put("calendar.txt_friday", nrb);
        importDataPattern.put("calendar.txt_saturday", nrb);
        importDataPattern.put("calendar.txt_sunday", nrb);
        // Dates in calendar and calendar_dates use grd and land in NOT NULL date columns. The two
        // feed_info dates further down use gd and land in nullable columns.
        importDataPattern.put("calendar.txt_start_date", grd);
        importDataPattern.put("calendar.txt_end_date", grd);

        importDataPattern.put("calendar_dates.txt_service_id", srs);
        importDataPattern.put("calendar_dates.txt_date", grd);
        importDataPattern.put("calendar_dates.txt_exception_type", ni);

        importDataPattern.put("fare_attributes.txt_fare_id", srs);
        importDataPattern.put("fare_attributes.txt_price", ni);
        importDataPattern.put("fare_attributes.txt_currency_type", srs);
        // payment_method uses nrb, in line with its NOT NULL boolean column, unlike the bn flags
        // such as location_type and exact_times, whose columns allow null.
        importDataPattern.put("fare_attributes.txt_payment_method", nrb);
        importDataPattern.put("fare_attributes.txt_transfers", ni);
        importDataPattern.put("fare_attributes.txt_transfer_duration", ni);

        importDataPattern.put("fare_rules.txt_fare_id", srs);
        importDataPattern.put("fare_rules.txt_route_id", ss);
        importDataPattern.put("fare_rules.txt_origin_id", ss);
        importDataPattern.put("fare_rules.txt_destination_id", ss);
        importDataPattern.put("fare_rules.txt_contains_id", ss);

        importDataPattern.put("shapes.txt_shape_id", srs);
        importDataPattern.put("shapes.txt_shape_pt_lat", ni);
        importDataPattern.put("shapes.txt_shape_pt_lon", ni);
        importDataPattern.put("shapes.txt_shape_pt_sequence", ni);
        importDataPattern.put("shapes.txt_shape_dist_traveled", ni);

        importDataPattern.put("frequencies.txt_trip_id", srs);
        importDataPattern.put("frequencies.txt_start_time", srs);
        importDataPattern.put("frequencies.txt_end_time", srs);
        importDataPattern.put("frequencies.txt_headway_secs", ni);
        importDataPattern.put("frequencies.txt_exact_times", bn);

        importDataPattern.put("transfers.txt_from_stop_id", srs);
        importDataPattern.put("transfers.txt_to_stop_id", srs);
        importDataPattern.put("transfers.txt_transfer_type", ni);
        importDataPattern.put("transfers.txt_min_transfer_time", ni);

        importDataPattern.put("feed_info.txt_feed_publisher_name", srs);
        importDataPattern.put("feed_info.txt_feed_publisher_url", srs);
        importDataPattern.put("feed_info.txt_feed_lang", srs);
        importDataPattern.put("feed_info.txt_feed_start_date", gd);
        importDataPattern.put("feed_info.txt_feed_end_date", gd);
        importDataPattern.put("feed_info.txt_feed_version", ss);
    }

    /**
     * Returns a new list, so the caller's list is left unchanged. Input order is kept, and a
     * duplicate name that passes the check stays duplicated. An empty input yields an empty list.
     */
    public ArrayList<String> removeNonGtfsFields(String fileName, ArrayList<String> fields) {
        ArrayList<String> justGTFSFields = new ArrayList<String>();

        for (String s : fields) {
            // Each name goes through the same lowercased-key test, so a header such as "Stop_ID"
            // is kept, and it is kept with its original spelling.
            if(isGtfsField(fileName, s)){
                justGTFSFields.add(s);
            }
        }

        return justGTFSFields;
    }

    /**
     * Returns the map itself, not a copy; a caller that adds or removes entries also changes what
     * isGtfsField and removeNonGtfsFields accept on this instance.
     */
    public HashMap<String, SqlFormater> getImportDataPattern() {
        return importDataPattern;
    }

    /**
     * Both script getters read fields that the static block has already set, so neither can return
     * null once the class has loaded.
     */
    public static String getInitSQLQueriesForHsqldb() {
        return initSQLQueriesForHsqldb;
    }

    public static String getInitSQLQueriesForPSG() {
        return initSQLQueriesForPSG;
    }

    /**
     * Holds the same DDL as the static block, one statement per entry and without trailing
     * semicolons. A change to any table or domain has to be made both here and in the static
     * block, or the two scripts drift apart. This is the DDL that GTFSImporter runs.
     */
    public static List<String> getDBCreatingQueries(){
        // Builds a new list on every call, so a caller can change the returned list without
        // touching later results. The order matches the scripts: schema, then domains, then the
        // syntax statement, then the tables.
        ArrayList<String> queries = new ArrayList<String>();
        queries.add("CREATE SCHEMA gtfs");
        queries.add("CREATE DOMAIN gtfs.wgs84_lat AS DECIMAL(10,7) CHECK(VALUE >= -90 AND VALUE <= 90)");
        queries.add("CREATE DOMAIN gtfs.wgs84_lon AS DECIMAL(10,7) CHECK(VALUE >= -180 AND VALUE <= 180)");
        queries.add("SET DATABASE SQL SYNTAX PGS TRUE");
        queries.add("CREATE TABLE gtfs.gtfs_calendar_dates (service_id TEXT NOT NULL, date date NOT NULL, exception_type smallint NOT NULL, CONSTRAINT gtfs_calendar_dates_exception_type_check CHECK (exception_type >= 1 AND exception_type <= 2))");
        queries.add("CREATE TABLE gtfs.gtfs_calendar (service_id text NOT NULL, monday boolean NOT NULL, tuesday boolean NOT NULL, wednesday boolean NOT NULL, thursday boolean NOT NULL, friday boolean NOT NULL, saturday boolean NOT NULL, sunday boolean NOT NULL, start_date date NOT NULL, end_date date NOT NULL)");
        queries.add("CREATE TABLE gtfs.gtfs_agency (agency_id text, agency_name text NOT NULL, agency_url text NOT NULL, agency_timezone text NOT NULL, agency_lang text, agency_phone text, agency_fare_url text)");
        queries.add("CREATE TABLE gtfs.gtfs_fare_attributes (fare_id text NOT NULL, price DECIMAL(10,3) NOT NULL, currency_type character(3) NOT NULL, payment_method boolean NOT NULL, transfers smallint, transfer_duration integer)");
        queries.add("CREATE TABLE gtfs.gtfs_fare_rules(fare_id text NOT NULL, route_id text, origin_id text, destination_id text, contains_id text)");
        queries.add("CREATE TABLE gtfs.gtfs_frequencies(trip_id text NOT NULL, start_time character varying(8) NOT NULL, end_time character varying(8) NOT NULL, headway_secs integer NOT NULL, exact_times boolean)");
        queries.add("CREATE TABLE gtfs.gtfs_routes(route_id text NOT NULL, agency_id text, route_short_name text NOT NULL, route_long_name text NOT NULL, route_desc text, route_type smallint NOT NULL, route_url text, route_color text, route_text_color text, CONSTRAINT gtfs_routes_route_type_check CHECK (route_type >= 0 AND route_type <= 7))");
        queries.add("CREATE TABLE gtfs.gtfs_shapes(shape_id text NOT NULL, shape_pt_lat gtfs.wgs84_lat NOT NULL, shape_pt_lon gtfs.wgs84_lon NOT NULL, shape_pt_sequence integer NOT NULL, shape_dist_traveled DECIMAL(10,3))");
        queries.add("CREATE TABLE gtfs.gtfs_stop_times(trip_id text NOT NULL, arrival_time character varying(8) NOT NULL, departure_time character varying(8) NOT NULL, stop_id text NOT NULL, stop_sequence integer NOT NULL, stop_headsign text, pickup_type smallint, drop_off_type smallint, shape_dist_traveled DECIMAL(10,3), CONSTRAINT gtfs_stop_times_drop_off_type_check CHECK (drop_off_type >= 0 AND drop_off_type <= 3), CONSTRAINT gtfs_stop_times_pickup_type_check CHECK (pickup_type >= 0 AND pickup_type <= 3))");
        queries.add("CREATE TABLE gtfs.gtfs_stops(stop_id text NOT NULL, stop_code text, stop_name text NOT NULL, stop_desc text, stop_lat gtfs.wgs84_lat NOT NULL, stop_lon gtfs.wgs84_lon NOT NULL, zone_id text, stop_url text, location_type boolean, parent_station text, stop_timezone text, wheelchair_boarding smallint, CONSTRAINT gtfs_stops_wheelchair_boarding_check CHECK (wheelchair_boarding >= 0 AND wheelchair_boarding <= 2))");
        queries.add("CREATE TABLE gtfs.gtfs_transfers(from_stop_id text NOT NULL, to_stop_id text NOT NULL, transfer_type smallint NOT NULL, min_transfer_time integer, CONSTRAINT gtfs_transfers_transfer_type_check CHECK (transfer_type >= 0 AND transfer_type <= 3))");
        // Fragments are joined with +, and the leading spaces in each piece keep the column
        // definitions separated in the final statement text.
        queries.add("CREATE TABLE gtfs.gtfs_trips(route_id text NOT NULL, " +
                " service_id text NOT NULL, " +
                " trip_id text NOT NULL, " +
                " trip_headsign text, " +
                " trip_short_name text, " +
                " direction_id boolean, " +
                " block_id text, " +
                " shape_id text)");
        queries.add("CREATE TABLE gtfs.gtfs_feed_info (feed_publisher_name text NOT NULL, feed_publisher_url text NOT NULL, feed_lang text NOT NULL, feed_start_date date, feed_end_date date, feed_version text)");
        return queries;
    }

    /**
     * The year is not padded while month and day go through leadZeros. A month of 3 and a day of 5
     * become "03" and "05" after the year digits, so a four-digit year gives eight characters in
     * total. A three-digit year such as 987 gives only seven characters.
     */
    public String localDateToGTFSString(LocalDate locDate){
        return String.valueOf(locDate.getYear())
                .concat(leadZeros(2, locDate.getMonthOfYear()))
                .concat(leadZeros(2, locDate.getDayOfMonth()));
    }

    /**
     * Builds a format such as "%02d" from padding. leadZeros(2, 7) gives "07", but a number with
     * more digits than the padding is never cut: leadZeros(2, 123) gives "123". A negative number
     * keeps its sign, so leadZeros(2, -5) gives "-5".
     */
    public String leadZeros(int padding, int number){
        return String.format("%0" + padding + "d",number);
    }

}
