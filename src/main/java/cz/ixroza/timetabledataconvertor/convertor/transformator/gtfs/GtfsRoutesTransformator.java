/*
 * Copies each gtfs.gtfs_routes row into gtfs_plus.gtfs_plus_routes with one INSERT ... SELECT run
 * by the database. Where a source route has no agency_id, the agency id given at construction is
 * used instead; the other eight columns go across unchanged. An SQLException is logged and
 * swallowed.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class GtfsRoutesTransformator implements Transformator {
    private Connection connection;
    /**
     * Fallback agency id bound to the query's single placeholder; if it is null, routes without an
     * agency stay null.
     */
    private String agency_id;

    private static final Logger log = Logger.getLogger(GtfsRoutesTransformator.class);

    public GtfsRoutesTransformator(Connection connection, String agency_id) {
        this.connection = connection;
        this.agency_id = agency_id;
    }

    @Override
    public void transform() {
        try {
            // Target and selected columns pair by position; the coalesce sits second so that it
            // lands in agency_id.
            String query = "INSERT INTO gtfs_plus.gtfs_plus_routes (" +
                    "route_id, agency_id, route_short_name, route_long_name, " +
                    "route_desc, route_type, route_url, route_color, route_text_color) " +
                    "SELECT gtfs.gtfs_routes.route_id, " +
                    "coalesce(gtfs.gtfs_routes.agency_id, ?), " +
                    "gtfs.gtfs_routes.route_short_name, " +
                    "gtfs.gtfs_routes.route_long_name, " +
                    "gtfs.gtfs_routes.route_desc, " +
                    "gtfs.gtfs_routes.route_type, " +
                    "gtfs.gtfs_routes.route_url, " +
                    "gtfs.gtfs_routes.route_color, " +
                    "gtfs.gtfs_routes.route_text_color " +
                    "FROM gtfs.gtfs_routes";

            PreparedStatement st = connection.prepareStatement(query);
            // Binds the coalesce fallback, which is used only for rows whose agency_id is null.
            st.setString(1, agency_id);
            st.execute();
            st.close();
        } catch (SQLException ex) {
            log.error("could not convert gtfs_routes", ex);
        }
    }
}
