/*
 * Converts each stop-time row of jdf.jdf_zasspoje into one gtfs_plus.gtfs_plus_stop_times row and
 * inserts it at once, row by row, while the source rows are still being read. For each row,
 * transform builds a string map: it joins line and trip numbers into trip_id, turns kilometers
 * into meters and turns HHMM times into seconds since midnight. It then collects the non-null
 * fixed codes from columns 6 to 7 and hands them to PevneKody.convertPevneKody together with the
 * map. SQLCreator turns the map into an INSERT, using the per-column formatters that the
 * constructor fills through initDataTypes. Any SQLException ends the loop for the whole table and
 * is only logged.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.jdf;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;
import cz.ixroza.timetabledataconvertor.sqlformater.NoChange;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToReqString;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToString;
import cz.ixroza.timetabledataconvertor.tools.PevneKody;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class JdfZasspojeTransformator implements Transformator {

    private Connection c;
    private PevneKody pevneKody;
    private SQLCreator sqlCreator;
    private HashMap<String, SqlFormater> dataTypes = new HashMap<>();
    private static final String EXPORT_TABLE = "gtfs_plus.gtfs_plus_stop_times";
    private static final Logger log = Logger.getLogger(JdfZasspojeTransformator.class);

    public JdfZasspojeTransformator(Connection c, PevneKody pevneKody, SQLCreator sqlCreator) {
        this.c = c;
        this.pevneKody = pevneKody;
        this.sqlCreator = sqlCreator;
        initDataTypes();
    }

    /**
     * trip_id = cislo_linky-cislo_spoje, stop_sequence = sled_zastavek, shape_dist_traveled in meters (from km),
     * arrival/departure times from HHMM to seconds (12:30 -> 3600*12+30*60=45000); a missing time is taken from the other one
     */
    @Override
    public void transform() {
        // Two statements are needed because the SELECT's ResultSet must stay open while the
        // inserts run; executing an insert on st would close rs.
        try (Statement st = c.createStatement(); Statement insertSt = c.createStatement()) {
            // The BETWEEN test is a string comparison that keeps a row when at least one of the
            // two times has a value in that range; a row with both times NULL fails both tests and
            // is skipped. The ordering follows line, trip and tariff number.
            String query = "SELECT * FROM jdf.jdf_zasspoje where ((jdf.jdf_zasspoje.cas_odjezdu BETWEEN '0000' AND '9999') OR (jdf.jdf_zasspoje.cas_prijezdu BETWEEN '0000' AND '9999')) order by jdf.jdf_zasspoje.cislo_linky,jdf.jdf_zasspoje.cislo_spoje, jdf.jdf_zasspoje.cislo_tarifni";
            ResultSet rs = st.executeQuery(query);
            while (rs.next()) {
                HashMap<String, String> newData = new HashMap<>();
                newData.put("trip_id", rs.getString(1).concat("-").concat(rs.getString(2)));
                newData.put("stop_id", rs.getString(4));
                newData.put("bay_id", rs.getString(5));
                newData.put("stop_sequence", rs.getString(3));
                // Appending "" turns a SQL NULL into the text "null", so this test skips both NULL
                // and a stored literal "null"; when it is skipped, shape_dist_traveled is simply
                // absent from the map.
                if (!(rs.getString(8) + "").equals("null")) {
                    // Only a whole-number string parses here; for example "12" becomes 12000.
                    int kilometersToMeters = Integer.valueOf(rs.getString(8)) * 1000;
                    newData.put("shape_dist_traveled", String.valueOf(kilometersToMeters));
                }
                // -1 marks a missing arrival. When departure is missing too, it falls back to the
                // arrival value.
                int arrTime = (rs.getString(9) + "").equals("null") ? -1 : Integer.valueOf(rs.getString(9));
                int depTime = (rs.getString(10) + "").equals("null") ? arrTime : Integer.valueOf(rs.getString(10));
                // When only departure is present, arrival copies it, so both fields always get a
                // value.
                if (arrTime == -1) {
                    arrTime = depTime;
                }
                // HHMM is split by integer division, so 1230 gives 12*3600 + 30*60 = 45000
                // seconds.
                arrTime = (arrTime / 100) * 3600 + (arrTime % 100) * 60;
                depTime = (depTime / 100) * 3600 + (depTime % 100) * 60;
                newData.put("arrival_time", String.valueOf(arrTime));
                newData.put("departure_time", String.valueOf(depTime));

                ArrayList<String> pouzitePevneKody = new ArrayList<>();
                // The bounds are inclusive, so columns 6 and 7 are both read; NULL codes are
                // dropped.
                for (int i = PEVNEKODY_STARTING_COL; i <= PEVNEKODY_ENDING_COL; i++) {
                    if (!(rs.getString(i) + "").equals("null")) {
                        pouzitePevneKody.add(rs.getString(i));
                    }
                }
                // convertPevneKody is called only when at least one code is present, and it
                // receives the same map before the INSERT is built.
                if (pouzitePevneKody.size() > 0) {
                    pevneKody.convertPevneKody(newData, pouzitePevneKody, EXPORT_TABLE);
                }
                String impQuery = sqlCreator.createInsertSql(newData, EXPORT_TABLE, dataTypes);
                insertSt.execute(impQuery);
            }
        } catch (SQLException ex) {
            log.error("table jdf_zasspoje wasnt converted", ex);
        }
    }

    /**
     * Maps each target column to the formatter SQLCreator applies to it. trip_id and stop_id use
     * StringToReqString, while the numeric times, sequence and distance pass unchanged.
     * stop_headsign, pickup_type and drop_off_type are never put into the map by transform itself.
     */
    private void initDataTypes() {
        SqlFormater nch = new NoChange();
        SqlFormater srs = new StringToReqString();
        SqlFormater ss = new StringToString();

        dataTypes.put("trip_id", srs);
        dataTypes.put("arrival_time", nch);
        dataTypes.put("departure_time", nch);
        dataTypes.put("stop_id", srs);
        dataTypes.put("bay_id", ss);
        dataTypes.put("stop_sequence", nch);
        dataTypes.put("stop_headsign", ss);
        dataTypes.put("pickup_type", nch);
        dataTypes.put("drop_off_type", nch);
        dataTypes.put("shape_dist_traveled", nch);

    }

    /**
     * Inclusive range of result-set columns that hold fixed codes; it is used by the loop in
     * transform.
     */
    private static final int PEVNEKODY_STARTING_COL = 6;
    private static final int PEVNEKODY_ENDING_COL = 7;
}
