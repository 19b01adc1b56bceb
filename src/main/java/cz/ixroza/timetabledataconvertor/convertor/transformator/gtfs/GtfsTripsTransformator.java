/*
 * Copies every trip from gtfs.gtfs_trips into gtfs_plus.gtfs_plus_trips with one INSERT … SELECT
 * that runs inside the database, so no rows pass through Java. The eight GTFS trip columns are
 * copied one to one, and any other gtfs_plus column is left to its table default.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class GtfsTripsTransformator implements Transformator {
    private Connection c;
    private static final Logger log = Logger.getLogger(GtfsTripsTransformator.class);

    public GtfsTripsTransformator(Connection c) {
        this.c=c;
    }

    @Override
    public void transform() {
        try {
            String query = "INSERT INTO gtfs_plus.gtfs_plus_trips "
                    + "(route_id, "
                    + "service_id, "
                    + "trip_id, "
                    + "trip_headsign, "
                    + "trip_short_name, "
                    + "direction_id, "
                    + "block_id, "
                    + "shape_id)"
                    + " SELECT gtfs.gtfs_trips.route_id, "
                    + "gtfs.gtfs_trips.service_id, "
                    + "gtfs.gtfs_trips.trip_id, "
                    + "gtfs.gtfs_trips.trip_headsign, "
                    + "gtfs.gtfs_trips.trip_short_name, "
                    + "gtfs.gtfs_trips.direction_id, "
                    + "gtfs.gtfs_trips.block_id, "
                    + "gtfs.gtfs_trips.shape_id "
                    + "FROM gtfs.gtfs_trips";

            // An SQLException from creating or running the statement is logged and swallowed, so
            // transform() returns normally even when nothing was copied.
            Statement st=c.createStatement();
            st.execute(query);
            st.close();
        }
        catch(SQLException ex)
        {
            log.error("could not convert gtfs_fare_rules",ex);
        }

    }
}
