/*
 * Reads every gtfs.gtfs_stop_times row and inserts it into gtfs_plus.gtfs_plus_stop_times one row
 * at a time through a reused PreparedStatement. arrival_time and departure_time are turned by
 * convertTime from H:MM:SS text into seconds. shape_dist_traveled is scaled by toMeters and
 * truncated, or stored as NULL. The remaining six columns pass through. The select Statement stays
 * open while the inserts run on a second statement. An SQLException is logged and swallowed.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;
import cz.ixroza.timetabledataconvertor.sqlformater.NoChange;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToReqString;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToString;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class GtfsStopTimesTransformator implements Transformator {

    private Connection connection;

    private SQLCreator sqlCreator;

    private HashMap<String, SqlFormater> dataTypes = new HashMap<String, SqlFormater>();

    /**
     * Multiplier applied to every non-null shape_dist_traveled before truncation to an int.
     */
    private double toMeters;

    private static final String EXPORT_TABLE = "gtfs_plus.gtfs_plus_stop_times";

    private static final Logger log = Logger.getLogger(GtfsStopTimesTransformator.class);

    public GtfsStopTimesTransformator(Connection connection, SQLCreator sqlCreator, double toMeters) {
        this.connection = connection;
        this.sqlCreator = sqlCreator;
        this.toMeters = toMeters;

        // Fills dataTypes once, during construction.
        initDataTypes();
    }

    @Override
    public void transform() {
        try {

            Statement st = connection.createStatement();

            String query = "SELECT trip_id, arrival_time, departure_time, stop_id, " +
                    "stop_sequence, stop_headsign, pickup_type, " +
                    "drop_off_type, shape_dist_traveled FROM gtfs.gtfs_stop_times" ;

            ResultSet rs = st.executeQuery(query);
            String insertQuery = "INSERT INTO " + EXPORT_TABLE + " (trip_id, arrival_time, departure_time, stop_id, " +
                    "stop_sequence, stop_headsign, pickup_type, drop_off_type, shape_dist_traveled) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // separate statement, executing on st would close rs
            PreparedStatement insertSt = connection.prepareStatement(insertQuery);

            // All nine parameters are set on each pass, index 9 on both branches, because a
            // PreparedStatement keeps earlier bindings and a skipped index would reuse the
            // previous row's value.
            while(rs.next()){
                insertSt.setString(1, rs.getString("trip_id"));
                insertSt.setString(4, rs.getString("stop_id"));
                insertSt.setObject(5, rs.getObject("stop_sequence"));
                insertSt.setString(6, rs.getString("stop_headsign"));
                insertSt.setObject(7, rs.getObject("pickup_type"));
                insertSt.setObject(8, rs.getObject("drop_off_type"));
                // A null column concatenated with "" becomes "null", so SQL NULL goes to the else
                // branch, as does a stored text value of "null".
                if(!(rs.getString("shape_dist_traveled")+"").equals("null")){
                    // The text is parsed, scaled and truncated toward zero, e.g. "0.75" with
                    // toMeters 1000 gives 750 and "2.9999" gives 2999.
                    int kilometersToMeters = (int) (Double.valueOf(rs.getString("shape_dist_traveled")) * toMeters);
                    insertSt.setInt(9, kilometersToMeters);
                }
                else{
                    // Stores an explicit NULL typed INTEGER, matching the setInt used on the other
                    // branch.
                    insertSt.setNull(9, Types.INTEGER);
                }
                // Indexes 2 and 3 are bound last; the order is irrelevant because JDBC addresses
                // parameters by index.
                insertSt.setInt(2, convertTime(rs.getString("arrival_time")));
                insertSt.setInt(3, convertTime(rs.getString("departure_time")));

                // Runs one insert per source row, with the nine bindings made above.
                insertSt.execute();
            }
            // The insert statement is closed first; closing st then also closes rs.
            insertSt.close();
            st.close();


        } catch (SQLException ex) {
            log.error("table gtfs_stop_times wasnt converted", ex);
        }
    }


    /**
     * converts time in format H:MM:SS to seconds, shorter values give 0
     */
    private int convertTime(String time){
        // Strings of at least seven characters, the shortest H:MM:SS form such as "7:05:00", are
        // parsed; anything shorter, including an empty string, falls through to 0.
        if(time.length() > 6){
            // Seconds are the last two characters, e.g. "24:10:05" gives 5.
            int seconds = Integer.valueOf(time.substring(time.length() - 2));
            // Minutes are the two characters before the last colon, substring(3, 5) = 10 for
            // "24:10:05".
            int minutes = Integer.valueOf(time.substring(time.length() - 5, time.length() - 3));
            // Hours are everything before the last six characters, so "24:10:05" gives 24 and
            // "7:05:00" gives 7.
            int hours = Integer.valueOf(time.substring(0, time.length() - 6));

            // For "24:10:05": 3600 * 24 + 60 * 10 + 5 = 87005; hours past 23 are kept.
            return 3600 * hours + 60 * minutes + seconds;
        }
        else{
            // Shorter or empty time text is stored as 0 seconds instead of being parsed.
            return 0;
        }
    }

    /**
     * Maps trip_id and stop_id to StringToReqString, stop_headsign to StringToString and the other
     * six columns to NoChange, using three shared formatter instances.
     */
    private void initDataTypes() {

        SqlFormater nch = new NoChange();
        SqlFormater srs = new StringToReqString();
        SqlFormater ss = new StringToString();
        dataTypes.put("trip_id", srs);
        dataTypes.put("arrival_time", nch);
        dataTypes.put("departure_time", nch);
        dataTypes.put("stop_id", srs);
        dataTypes.put("stop_sequence", nch);
        dataTypes.put("stop_headsign", ss);
        dataTypes.put("pickup_type", nch);
        dataTypes.put("drop_off_type", nch);
        dataTypes.put("shape_dist_traveled", nch);


    }
}
