/*
 * Copies from_stop_id, to_stop_id, transfer_type and min_transfer_time of every
 * gtfs.gtfs_transfers row unchanged into gtfs_plus.gtfs_plus_transfers with one INSERT ... SELECT.
 * An SQLException is logged and swallowed.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class GtfsTransfersTransformator implements Transformator {
    private Connection connection;

    private static final Logger log = Logger.getLogger(GtfsTransfersTransformator.class);

    public GtfsTransfersTransformator(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void transform() {
        try {
            // The four target columns pair with the four selected columns by position, so both
            // lists must keep the same order.
            String query = "INSERT INTO gtfs_plus.gtfs_plus_transfers " +
                    "(from_stop_id, to_stop_id, transfer_type, min_transfer_time" +
                    ") " +
                    "SELECT gtfs.gtfs_transfers.from_stop_id, " +
                    "gtfs.gtfs_transfers.to_stop_id, " +
                    "gtfs.gtfs_transfers.transfer_type, " +
                    "gtfs.gtfs_transfers.min_transfer_time " +
                    "FROM gtfs.gtfs_transfers";

            // A plain Statement runs the parameterless query and is closed right after execution.
            Statement st = connection.createStatement();
            st.execute(query);
            st.close();
        } catch (SQLException ex) {
            log.error("could not convert gtfs_transfers", ex);
        }
    }
}
