/*
 * Copies service_id, date and exception_type of each gtfs.gtfs_calendar_dates row unchanged into
 * gtfs_plus.gtfs_plus_calendar_dates with a single INSERT ... SELECT run inside the database. An
 * SQLException is logged and swallowed.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class GtfsCalendarDatesTransformator implements Transformator {
    private Connection connection;

    private static final Logger log = Logger.getLogger(GtfsCalendarDatesTransformator.class);

    public GtfsCalendarDatesTransformator(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void transform() {
        try {
            String query = "INSERT INTO gtfs_plus.gtfs_plus_calendar_dates " +
                    "(service_id, date, exception_type) " +
                    "SELECT gtfs.gtfs_calendar_dates.service_id, " +
                    "gtfs.gtfs_calendar_dates.date, " +
                    "gtfs.gtfs_calendar_dates.exception_type " +
                    "FROM gtfs.gtfs_calendar_dates";

            // A plain Statement is enough because the query has no parameters; the target is not
            // cleared first, so each run adds the source rows again unless a table constraint
            // rejects them.
            Statement st = connection.createStatement();
            st.execute(query);
            st.close();

        } catch (SQLException ex) {
            log.error("could not convert gtfs_calendar_dates", ex);
        }
    }
}
