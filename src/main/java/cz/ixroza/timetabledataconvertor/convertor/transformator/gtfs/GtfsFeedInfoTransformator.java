/*
 * Copies the publisher name and url, language, start and end dates and version of each
 * gtfs.gtfs_feed_info row into gtfs_plus.gtfs_plus_feed_info with one INSERT ... SELECT. Values,
 * the dates included, go across unchanged. An SQLException is logged and swallowed.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class GtfsFeedInfoTransformator implements Transformator {
    private Connection connection;

    private static final Logger log = Logger.getLogger(GtfsFeedInfoTransformator.class);

    public GtfsFeedInfoTransformator(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void transform() {
        try {
            // The column list is split over several literals; the six target columns pair with the
            // six selected columns by position, so the order must match.
            String query = "INSERT INTO gtfs_plus.gtfs_plus_feed_info (" +
                    "feed_publisher_name, " +
                    "feed_publisher_url, feed_lang, feed_start_date, feed_end_date, feed_version" +
                    " ) " +
                    "SELECT gtfs.gtfs_feed_info.feed_publisher_name, " +
                    "gtfs.gtfs_feed_info.feed_publisher_url, " +
                    "gtfs.gtfs_feed_info.feed_lang, " +
                    "gtfs.gtfs_feed_info.feed_start_date, " +
                    "gtfs.gtfs_feed_info.feed_end_date, " +
                    "gtfs.gtfs_feed_info.feed_version " +
                    "FROM gtfs.gtfs_feed_info";

            // No parameters are bound, so a plain Statement runs the query and is closed after it.
            Statement st = connection.createStatement();
            st.execute(query);
            st.close();
        } catch (SQLException ex) {
            log.error("could not convert gtfs_feed_info", ex);
        }
    }
}
