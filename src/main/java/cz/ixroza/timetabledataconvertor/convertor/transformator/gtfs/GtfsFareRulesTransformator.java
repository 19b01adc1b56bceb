/*
 * Copies fare_id, route_id, origin_id, destination_id and contains_id of every
 * gtfs.gtfs_fare_rules row into gtfs_plus.gtfs_plus_fare_rules with one INSERT ... SELECT run by
 * the database. An SQLException is logged and swallowed.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class GtfsFareRulesTransformator implements Transformator {
    private Connection connection;

    private static final Logger log = Logger.getLogger(GtfsFareRulesTransformator.class);

    public GtfsFareRulesTransformator(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void transform() {
        try {
            // The five target columns and the five selected columns pair up by position, so both
            // lists must keep the same order.
            String query = "INSERT INTO gtfs_plus.gtfs_plus_fare_rules " +
                    "(fare_id, route_id, origin_id, destination_id, contains_id) " +
                    "SELECT gtfs.gtfs_fare_rules.fare_id, " +
                    "gtfs.gtfs_fare_rules.route_id, " +
                    "gtfs.gtfs_fare_rules.origin_id, " +
                    "gtfs.gtfs_fare_rules.destination_id, " +
                    "gtfs.gtfs_fare_rules.contains_id " +
                    "FROM gtfs.gtfs_fare_rules";

            // Parameterless, so a plain Statement runs it once and is closed straight away.
            Statement st = connection.createStatement();
            st.execute(query);
            st.close();

        } catch (SQLException ex) {
            log.error("could not convert gtfs_fare_rules", ex);
        }
    }
}
