/*
 * Copies each gtfs.gtfs_calendar row into gtfs_plus.gtfs_plus_calendar in one INSERT ... SELECT:
 * the service id, the seven weekday flags and the start and end dates go across as stored, with no
 * conversion in Java. An SQLException is logged and swallowed.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class GtfsCalendarTransformator implements Transformator {
    private Connection connection;

    private static final Logger log = Logger.getLogger(GtfsCalendarTransformator.class);

    public GtfsCalendarTransformator(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void transform() {
        try {
            // The two column lists must stay in the same order, because INSERT ... SELECT pairs
            // target columns with selected values by position, not by name; moving only one entry
            // would, for example, put monday flags into tuesday.
            String query = "INSERT INTO gtfs_plus.gtfs_plus_calendar " +
                    "(service_id, monday, tuesday, wednesday, thursday, " +
                    "friday, saturday, sunday, start_date, end_date) " +
                    "SELECT gtfs.gtfs_calendar.service_id, " +
                    "gtfs.gtfs_calendar.monday, " +
                    "gtfs.gtfs_calendar.tuesday, " +
                    "gtfs.gtfs_calendar.wednesday, " +
                    "gtfs.gtfs_calendar.thursday, " +
                    "gtfs.gtfs_calendar.friday, " +
                    "gtfs.gtfs_calendar.saturday, " +
                    "gtfs.gtfs_calendar.sunday, " +
                    "gtfs.gtfs_calendar.start_date, " +
                    "gtfs.gtfs_calendar.end_date " +
                    "FROM gtfs.gtfs_calendar";

            // No placeholders, so a plain Statement runs the query; it is closed right after
            // execution.
            Statement st = connection.createStatement();
            st.execute(query);
            st.close();

        } catch (SQLException ex) {
            log.error("could not convert gtfs_calendar", ex);
        }
    }
}
