/*
 * Builds, once when the class loads, a single string of semicolon-separated H2 statements that
 * creates the gtfs schema, its GTFS tables and their indexes. getInitSqlQueryH2 hands that string
 * out. The static block appends the statements in the order they must run: the schema first, then
 * the tables qualified with gtfs, then SET SCHEMA, then indexes on the tables already created.
 */
package cz.ixroza.timetabledataconvertor.tools;

/**
 *
 * Holds the SQL script which creates the GTFS schema, its tables and indexes in H2
 */

public class GTFSDBConst {

    /**
     * Written only by the static block below.
     */
    private static String initSqlQueryH2;

    static {
        StringBuilder schema = new StringBuilder();

        // No statement uses IF NOT EXISTS, so the script expects a database that does not yet have
        // the gtfs schema or these tables.
        schema.append("CREATE SCHEMA gtfs;");
        // A CHECK constraint limits exception_type to 1 or 2. The date column takes quoted
        // 'yyyy-MM-dd' values such as the date formatters produce.
        schema.append("CREATE TABLE gtfs.gtfs_calendar_dates (service_id TEXT NOT NULL, date date NOT NULL, exception_type smallint NOT NULL, CONSTRAINT gtfs_calendar_dates_exception_type_check CHECK (exception_type >= 1 AND exception_type <= 2));");
        // Every weekday column is a NOT NULL boolean, so each row needs a value for all seven
        // days.
        schema.append("CREATE TABLE gtfs.gtfs_calendar (service_id text NOT NULL, monday boolean NOT NULL, tuesday boolean NOT NULL, wednesday boolean NOT NULL, thursday boolean NOT NULL, friday boolean NOT NULL, saturday boolean NOT NULL, sunday boolean NOT NULL, start_date date NOT NULL, end_date date NOT NULL);");
       
        schema.append("CREATE TABLE gtfs.gtfs_agency (agency_id text, agency_name text NOT NULL, agency_url text NOT NULL, agency_timezone text NOT NULL, agency_lang text, agency_phone text, agency_fare_url text);");
        // price keeps three decimal places, and currency_type is a fixed three-character code.
        schema.append("CREATE TABLE gtfs.gtfs_fare_attributes (fare_id text NOT NULL, price DECIMAL(10,3) NOT NULL, currency_type character(3) NOT NULL, payment_method boolean NOT NULL, transfers smallint, transfer_duration integer);");
        schema.append("CREATE TABLE gtfs.gtfs_fare_rules(fare_id text NOT NULL, route_id text, origin_id text, destination_id text, contains_id text);");
        // Times are stored as text of up to 8 characters. That is the HH:MM:SS length
        // GTFSTimeExporter produces while hours stay below 100.
        schema.append("CREATE TABLE gtfs.gtfs_frequencies(trip_id text NOT NULL, start_time character varying(8) NOT NULL, end_time character varying(8) NOT NULL, headway_secs integer NOT NULL, exact_times boolean);");
        
        // route_type is checked to lie between 0 and 7.
        schema.append("CREATE TABLE gtfs.gtfs_routes(route_id text NOT NULL, agency_id text, route_short_name text NOT NULL, route_long_name text NOT NULL, route_desc text, route_type smallint NOT NULL, route_url text, route_color text, route_text_color text, CONSTRAINT gtfs_routes_route_type_check CHECK (route_type >= 0 AND route_type <= 7));");
        // DECIMAL(10,7) gives seven places after the point and three before it, which is enough
        // for longitudes up to 180.
        schema.append("CREATE TABLE gtfs.gtfs_shapes(shape_id text NOT NULL, shape_pt_lat DECIMAL(10,7) NOT NULL, shape_pt_lon DECIMAL(10,7) NOT NULL, shape_pt_sequence integer NOT NULL, shape_dist_traveled DECIMAL(10,3));");
        // pickup_type and drop_off_type are each checked to lie between 0 and 3. Arrival and
        // departure use the same 8-character text as frequencies.
        schema.append("CREATE TABLE gtfs.gtfs_stop_times(trip_id text NOT NULL, arrival_time character varying(8) NOT NULL, departure_time character varying(8) NOT NULL, stop_id text NOT NULL, stop_sequence integer NOT NULL, stop_headsign text, pickup_type smallint, drop_off_type smallint, shape_dist_traveled DECIMAL(10,3), CONSTRAINT gtfs_stop_times_drop_off_type_check CHECK (drop_off_type >= 0 AND drop_off_type <= 3), CONSTRAINT gtfs_stop_times_pickup_type_check CHECK (pickup_type >= 0 AND pickup_type <= 3));");

        // wheelchair_boarding is checked to lie between 0 and 2, and stop_lat and stop_lon are
        // required.
        schema.append("CREATE TABLE gtfs.gtfs_stops(stop_id text NOT NULL, stop_code text, stop_name text NOT NULL, stop_desc text, stop_lat DECIMAL(10,7) NOT NULL, stop_lon DECIMAL(10,7) NOT NULL, zone_id text, stop_url text, location_type boolean, parent_station text, stop_timezone text, wheelchair_boarding smallint, CONSTRAINT gtfs_stops_wheelchair_boarding_check CHECK (wheelchair_boarding >= 0 AND wheelchair_boarding <= 2));");
        // transfer_type is checked to lie between 0 and 3.
        schema.append("CREATE TABLE gtfs.gtfs_transfers(from_stop_id text NOT NULL, to_stop_id text NOT NULL, transfer_type smallint NOT NULL, min_transfer_time integer, CONSTRAINT gtfs_transfers_transfer_type_check CHECK (transfer_type >= 0 AND transfer_type <= 3));");
        schema.append("CREATE TABLE gtfs.gtfs_trips(route_id text NOT NULL,  service_id text NOT NULL,  trip_id text NOT NULL,  trip_headsign text,  trip_short_name text,  direction_id boolean,  block_id text,  shape_id text);");
        schema.append("CREATE TABLE gtfs.gtfs_feed_info (feed_publisher_name text NOT NULL, feed_publisher_url text NOT NULL, feed_lang text NOT NULL, feed_start_date date, feed_end_date date, feed_version text);");
        // Makes gtfs the default schema for the session that runs the script, so unqualified names
        // then resolve inside it.
        schema.append("SET SCHEMA gtfs;");

        // Indexes cover service_id of calendar dates, trip_id of stop times, route_id, service_id
        // and trip_id of trips, stop_id of stops and route_type of routes.
        schema.append("CREATE INDEX gtfs_calendar_dates_service_id ON gtfs.gtfs_calendar_dates (service_id);");
        schema.append("CREATE INDEX gtfs_stop_times_trip_id ON gtfs.gtfs_stop_times (trip_id);");
        schema.append("CREATE INDEX gtfs_trips_route_id ON gtfs.gtfs_trips (route_id);");
        schema.append("CREATE INDEX gtfs_trips_service_id ON gtfs.gtfs_trips (service_id);");
        schema.append("CREATE INDEX gtfs_trips_trips_id ON gtfs.gtfs_trips (trip_id);");
        schema.append("CREATE INDEX gtfs_gtfs_stops_stop_id ON gtfs.gtfs_stops (stop_id);");
        schema.append("CREATE INDEX gtfs_gtfs_routes_route_type ON gtfs.gtfs_routes (route_type);");

        // The script is stored once, and every call to getInitSqlQueryH2 returns this same string.
        initSqlQueryH2 = schema.toString();

    }

    public static String getInitSqlQueryH2() {
        return initSqlQueryH2;
    }

}
