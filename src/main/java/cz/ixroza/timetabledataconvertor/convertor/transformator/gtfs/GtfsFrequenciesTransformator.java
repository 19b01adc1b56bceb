/*
 * Reads every row of gtfs.gtfs_frequencies and inserts it into gtfs_plus.gtfs_plus_frequencies one
 * row at a time through a reused PreparedStatement. On the way, convertTime turns start_time and
 * end_time from H:MM:SS text into a count of seconds, while trip_id, headway_secs and exact_times
 * pass through. The reading Statement stays open while the inserts run on a second statement over
 * the same connection. An SQLException is logged and swallowed.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;
import cz.ixroza.timetabledataconvertor.sqlformater.NoChange;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToReqString;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class GtfsFrequenciesTransformator implements Transformator {

    private Connection connection;

    private SQLCreator sqlCreator;

    /**
     * Maps each frequencies column name to a SqlFormater; it is filled once by initDataTypes in
     * the constructor.
     */
    private HashMap<String, SqlFormater> dataTypes = new HashMap<String, SqlFormater>();

    private static final Logger log = Logger.getLogger(GtfsFrequenciesTransformator.class);

    private static final String EXPORT_TABLE = "gtfs_plus.gtfs_plus_frequencies";

    public GtfsFrequenciesTransformator(Connection connection, SQLCreator sqlCreator) {
        this.connection = connection;
        this.sqlCreator = sqlCreator;
        // Fills dataTypes once, during construction.
        initDataTypes();
    }

    @Override
    public void transform() {
        try {
            String query = "SELECT trip_id, start_time, end_time, headway_secs, exact_times FROM gtfs.gtfs_frequencies";
            Statement st = connection.createStatement();
            ResultSet rs = st.executeQuery(query);
            String insertQuery = "INSERT INTO " + EXPORT_TABLE + " (trip_id, start_time, end_time, " +
                    "headway_secs, exact_times) VALUES (?, ?, ?, ?, ?)";
            // separate statement, executing on st would close rs
            PreparedStatement insertSt = connection.prepareStatement(insertQuery);

            while (rs.next()) {
                // All five parameters are set on every pass; a PreparedStatement keeps bindings
                // from earlier executions, so a skipped index would carry over the previous row's
                // value.
                insertSt.setString(1, rs.getString("trip_id"));
                insertSt.setObject(4, rs.getObject("headway_secs"));
                insertSt.setObject(5, rs.getObject("exact_times"));
                // Indexes 2 and 3 are bound after 4 and 5; the binding order does not matter
                // because parameters are addressed by index.
                insertSt.setInt(2, convertTime(rs.getString("start_time")));
                insertSt.setInt(3, convertTime(rs.getString("end_time")));

                // Runs one insert per source row, using the bindings set just above.
                insertSt.execute();
            }
            // The insert statement is closed before st; closing st also closes rs.
            insertSt.close();
            st.close();


        } catch (SQLException ex) {
            log.error("could not convert gtfs_frequencies", ex);
        }
    }

    /**
     * converts time in format H:MM:SS to seconds
     */
    private int convertTime(String time) {

        // Fields are cut from the end of the string, for example "25:30:15" (length 8) gives
        // seconds from the last two characters = 15.
        int seconds = Integer.valueOf(time.substring(time.length() - 2));
        // Minutes come from the two characters before the last colon, e.g. substring(3, 5) of
        // "25:30:15" = 30.
        int minutes = Integer.valueOf(time.substring(time.length() - 5, time.length() - 3));
        // Hours are everything before the last six characters ":MM:SS", so any number of digits is
        // accepted, e.g. "25" here, or "7" for "7:05:00".
        int hours = Integer.valueOf(time.substring(0, time.length() - 6));


        // 3600 * 25 + 60 * 30 + 15 = 91815; hours above 23 are kept as they are.
        return 3600 * hours + 60 * minutes + seconds;
    }


    /**
     * Registers trip_id with a StringToReqString formatter and the four other columns with
     * NoChange; the same two formatter instances are shared by all keys.
     */
    private void initDataTypes() {
        SqlFormater nch = new NoChange();
        SqlFormater srs = new StringToReqString();
        dataTypes.put("trip_id", srs);
        dataTypes.put("headway_secs", nch);
        dataTypes.put("exact_times", nch);
        dataTypes.put("start_time", nch);
        dataTypes.put("end_time", nch);


    }
}
