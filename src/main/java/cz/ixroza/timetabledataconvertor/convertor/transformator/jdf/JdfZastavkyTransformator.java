/*
 * Copies every row of jdf.jdf_zastavky into gtfs_plus.gtfs_plus_stops, inserting each row right
 * after it is read. For each row, transform joins name columns 2 to 4 into stop_name and copies
 * the town and country columns. It looks up coordinates through GPSutil with that joined name. It
 * then passes any non-null fixed codes from columns 7 to 12 to PevneKody.convertPevneKody, and
 * SQLCreator builds the INSERT with the formatter map filled in the constructor. An SQLException
 * stops the whole table and is logged.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.jdf;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;
import cz.ixroza.timetabledataconvertor.sqlformater.NoChange;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToReqString;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToString;
import cz.ixroza.timetabledataconvertor.tools.GPSLocation;
import cz.ixroza.timetabledataconvertor.tools.GPSutil;
import cz.ixroza.timetabledataconvertor.tools.PevneKody;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class JdfZastavkyTransformator implements Transformator {

    private Connection c;
    private PevneKody pevneKody;
    private SQLCreator sqlCreator;
    private GPSutil gpsUtil = new GPSutil();
    private HashMap<String, SqlFormater> dataTypes = new HashMap<>();
    private static final String EXPORT_TABLE = "gtfs_plus.gtfs_plus_stops";
    private static final Logger log = Logger.getLogger(JdfZastavkyTransformator.class);

    public JdfZastavkyTransformator(Connection c, PevneKody pevneKody, SQLCreator sqlCreator) {
        this.c = c;
        this.pevneKody = pevneKody;
        this.sqlCreator = sqlCreator;
        initDataTypes();
    }

   /**
    * stop_id, stop_name (three name parts joined by commas), gps (stop_lat, stop_lon) looked up by stop_name,
    * nearby_town, country, pevneKody
    */
    @Override
    public void transform() {
        // A separate insert statement keeps the SELECT's ResultSet open while rows are written.
        try (Statement st = c.createStatement(); Statement insertSt = c.createStatement()) {
            String query = "SELECT * FROM jdf.jdf_zastavky";
            ResultSet rs = st.executeQuery(query);

            while (rs.next()) {
                HashMap<String, String> newData = new HashMap<>();
                newData.put("stop_id", rs.getString(1));
                // A NULL part becomes an empty string, so the name always has two commas; for
                // example, parts "A", NULL and "C" give "A,,C".
                String firstPart = (rs.getString(2) + "").equals("null") ? "" : rs.getString(2);
                String secondPart = (rs.getString(3) + "").equals("null") ? "" : rs.getString(3);
                String thirdPart = (rs.getString(4) + "").equals("null") ? "" : rs.getString(4);
                String stop_name = firstPart.concat(",").concat(secondPart).concat(",").concat(thirdPart);
                newData.put("stop_name", stop_name);
                newData.put("nearby_town", rs.getString(5));
                newData.put("country", rs.getString(6));
                // The lookup key is the joined name, so changing the separator or the part order
                // changes which location is found.
                GPSLocation stopLocation = gpsUtil.getGPSLocation(stop_name);
                newData.put("stop_lat", stopLocation.getLatitude().toString());
                newData.put("stop_lon", stopLocation.getLongitude().toString());
                //pevne kody
                ArrayList<String> pouzitePevneKody = new ArrayList<>();
                // Reads the six fixed-code columns 7 to 12 inclusive and keeps only the non-NULL
                // ones.
                for (int i = PEVNEKODY_STARTING_COL; i <= PEVNEKODY_ENDING_COL; i++) {
                    if (!(rs.getString(i) + "").equals("null")) {
                        pouzitePevneKody.add(rs.getString(i));
                    }
                }
                // Codes are converted only when at least one is present; the converter receives
                // the same map that the INSERT is built from.
                if (pouzitePevneKody.size() > 0) {
                    pevneKody.convertPevneKody(newData, pouzitePevneKody, EXPORT_TABLE);
                }
                String impQuery = sqlCreator.createInsertSql(newData, EXPORT_TABLE, dataTypes);
                insertSt.execute(impQuery);
            }
        } catch (SQLException ex) {
            log.error("table jdf_zastavky wasnt converted", ex);
        }
    }

    /**
     * Sets the formatter for each stops column. Unlike stop_times, stop_id here uses NoChange, and
     * only stop_name uses StringToReqString. Many listed columns, such as zone_id or toilet, are
     * never put into the map by transform itself.
     */
    private void initDataTypes() {
        SqlFormater nch = new NoChange();
        SqlFormater srs = new StringToReqString();
        SqlFormater ss = new StringToString();

        dataTypes.put("stop_id", nch);
        dataTypes.put("stop_code", ss);
        dataTypes.put("stop_name", srs);
        dataTypes.put("stop_desc", ss);
        dataTypes.put("stop_lat", nch);
        dataTypes.put("stop_lon", nch);
        dataTypes.put("nearby_town", ss);
        dataTypes.put("country", ss);
        dataTypes.put("zone_id", ss);
        dataTypes.put("stop_url", ss);
        dataTypes.put("location_type", nch);
        dataTypes.put("parent_station", ss);
        dataTypes.put("stop_timezone", ss);
        dataTypes.put("wheelchair_boarding", nch);
        dataTypes.put("snack_bar", nch);
        dataTypes.put("toilet", nch);
        dataTypes.put("blind_ready", nch);
        dataTypes.put("drop_off_type", nch);
        dataTypes.put("pickup_type", nch);
        dataTypes.put("connection", nch);

    }

    /**
     * Inclusive column range of the six fixed-code columns read in transform.
     */
    private static final int PEVNEKODY_STARTING_COL = 7;
    private static final int PEVNEKODY_ENDING_COL = 12;
}
