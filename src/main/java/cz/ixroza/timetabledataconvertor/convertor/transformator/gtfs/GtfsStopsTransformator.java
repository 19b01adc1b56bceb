/*
 * Copies the twelve stop columns of every gtfs.gtfs_stops row, from id, code, name and coordinates
 * through parent station, timezone and wheelchair boarding, into gtfs_plus.gtfs_plus_stops with
 * one INSERT ... SELECT. Values pass through unchanged and no row goes through Java. An
 * SQLException is logged and swallowed.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class GtfsStopsTransformator implements Transformator {
    private Connection connection;

    private static final Logger log = Logger.getLogger(GtfsStopsTransformator.class);

    public GtfsStopsTransformator(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void transform() {
        try {
            // The two twelve-column lists pair by position, not by name, so an entry added or
            // moved in one list must be matched in the other. The missing spaces after the commas
            // near the end are valid SQL.
            String query = "INSERT INTO gtfs_plus.gtfs_plus_stops " +
                    "(stop_id, stop_code, stop_name, stop_desc, stop_lat, " +
                    "stop_lon, zone_id, stop_url, location_type, " +
                    "parent_station,stop_timezone, wheelchair_boarding) " +
                    "SELECT gtfs.gtfs_stops.stop_id, " +
                    "gtfs.gtfs_stops.stop_code, " +
                    "gtfs.gtfs_stops.stop_name, " +
                    "gtfs.gtfs_stops.stop_desc, " +
                    "gtfs.gtfs_stops.stop_lat, " +
                    "gtfs.gtfs_stops.stop_lon, " +
                    "gtfs.gtfs_stops.zone_id, " +
                    "gtfs.gtfs_stops.stop_url, " +
                    "gtfs.gtfs_stops.location_type, " +
                    "gtfs.gtfs_stops.parent_station, " +
                    "gtfs.gtfs_stops.stop_timezone," +
                    "gtfs.gtfs_stops.wheelchair_boarding " +
                    "FROM gtfs.gtfs_stops";

            // The query has no parameters, so a plain Statement runs it once and is closed right
            // after.
            Statement st = connection.createStatement();
            st.execute(query);
            st.close();

        } catch (SQLException ex) {
            log.error("could not convert gtfs_stops", ex);
        }
    }
}
