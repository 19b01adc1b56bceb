/*
 * Copies the six fare attribute columns of every gtfs.gtfs_fare_attributes row into
 * gtfs_plus.gtfs_plus_fare_attributes in one INSERT ... SELECT, leaving price, currency, payment
 * method and transfer values as stored. An SQLException is logged and swallowed.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class GtfsFareAttributesTransformator implements Transformator {
    private Connection connection;

    private static final Logger log = Logger.getLogger(GtfsFareAttributesTransformator.class);

    public GtfsFareAttributesTransformator(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void transform() {
        try {
            // Target and selected columns are matched by position, so fare_id, price,
            // currency_type, payment_method, transfers and transfer_duration must appear in the
            // same order in both lists.
            String query = "INSERT INTO gtfs_plus.gtfs_plus_fare_attributes " +
                    "(fare_id, price, currency_type, payment_method, transfers, transfer_duration) " +
                    "SELECT gtfs.gtfs_fare_attributes.fare_id, " +
                    "gtfs.gtfs_fare_attributes.price, " +
                    "gtfs.gtfs_fare_attributes.currency_type, " +
                    "gtfs.gtfs_fare_attributes.payment_method, " +
                    "gtfs.gtfs_fare_attributes.transfers, " +
                    "gtfs.gtfs_fare_attributes.transfer_duration " +
                    "FROM gtfs.gtfs_fare_attributes";

            // Parameterless query, so a plain Statement is used and closed right after execution.
            Statement st = connection.createStatement();
            st.execute(query);
            st.close();

        } catch (SQLException ex) {
            log.error("could not convert gtfs_fare_attributes", ex);
        }
    }
}
