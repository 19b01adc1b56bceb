/*
 * Reads every gtfs.gtfs_shapes row and inserts it into gtfs_plus.gtfs_plus_shapes one row at a
 * time through a reused PreparedStatement. The id, latitude, longitude and sequence pass through
 * unchanged. shape_dist_traveled is multiplied by the toMeters factor and truncated to an int, or
 * stored as SQL NULL when absent. The select Statement stays open while the inserts run on a
 * second statement. An SQLException is logged and swallowed.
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
import java.sql.Types;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class GtfsShapesTransformator implements Transformator {

    private Connection connection;

    private SQLCreator sqlCreator;

    private HashMap<String, SqlFormater> dataTypes = new HashMap<String, SqlFormater>();

    /**
     * Multiplier applied to every non-null shape_dist_traveled before it is truncated to an
     * integer.
     */
    private double toMeters;

    private static final String EXPORT_TABLE = "gtfs_plus.gtfs_plus_shapes";

    private static final Logger log = Logger.getLogger(GtfsShapesTransformator.class);

    public GtfsShapesTransformator(Connection connection, SQLCreator sqlCreator, double toMeters) {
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
            String query = "SELECT shape_id, shape_pt_lat, shape_pt_lon, shape_pt_sequence, " +
                    "shape_dist_traveled FROM gtfs.gtfs_shapes" ;
            ResultSet rs = st.executeQuery(query);
            String insertQuery = "INSERT INTO " + EXPORT_TABLE + " (shape_id, shape_pt_lat, shape_pt_lon, " +
                    "shape_pt_sequence, shape_dist_traveled) VALUES (?, ?, ?, ?, ?)";
            // separate statement, executing on st would close rs
            PreparedStatement insertSt = connection.prepareStatement(insertQuery);

            // Each pass binds all five parameters, including index 5 on both branches, so no value
            // carries over from the previous row.
            while (rs.next()) {
                insertSt.setString(1, rs.getString("shape_id"));
                insertSt.setObject(2, rs.getObject("shape_pt_lat"));
                insertSt.setObject(3, rs.getObject("shape_pt_lon"));
                insertSt.setObject(4, rs.getObject("shape_pt_sequence"));
                
                // Concatenating a null with "" yields "null", so this test takes the else branch
                // for SQL NULL, and also for a stored text value of "null".
                if (!(rs.getString("shape_dist_traveled")+"").equals("null")) {
                    // The value is parsed as text, scaled, then truncated toward zero by the int
                    // cast, e.g. "1.2345" with toMeters 1000 gives 1234.5, stored as 1234.
                    int kilometersToMeters = (int) (Double.valueOf(rs.getString("shape_dist_traveled")) * toMeters);
                    insertSt.setInt(5, kilometersToMeters);
                } else {
                    // Stores an explicit SQL NULL typed as INTEGER, matching the setInt used on
                    // the other branch.
                    insertSt.setNull(5, Types.INTEGER);
                }
                insertSt.execute();
            }
            // Closes the insert statement first; closing st then also closes rs.
            insertSt.close();
            st.close();

        } catch (SQLException ex) {
            log.error("table gtfs_shapes wasnt converted", ex);
        }
    }

    /**
     * Registers shape_id with a StringToReqString formatter and the four numeric columns with
     * NoChange, sharing the two instances.
     */
    private void initDataTypes() {
        SqlFormater nch = new NoChange();
        SqlFormater srs = new StringToReqString();
        dataTypes.put("shape_id", srs);
        dataTypes.put("shape_pt_lat", nch);
        dataTypes.put("shape_pt_lon", nch);
        dataTypes.put("shape_pt_sequence", nch);
        dataTypes.put("shape_dist_traveled", nch);
    }
}
