package cz.ixroza.timetabledataconvertor.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This class includes methods to read and work with the "pevne kody" attribute
 * from the JDF format.
 */
public class PevneKody {

    private Connection c;
    private HashMap<Integer, Character> pevneKody = new HashMap<Integer, Character>();
    private final static Logger log = Logger.getLogger(PevneKody.class);

    /**
     * Creating a new "pevnykod" object *
     */
    public PevneKody(Connection c) {
        this.c = c;

        initEncodiongTable();

        loadPevneKody();

    }

    /**
     * loads the pevne kody to the datastructure *
     */
    private void loadPevneKody() {

        try (Statement st = c.createStatement()) {

            String query = "SELECT * FROM jdf.jdf_pevnykod";
            ResultSet rs = st.executeQuery(query);

            while (rs.next()) {
                pevneKody.put(rs.getInt(1), rs.getString(2).charAt(0));
            }
        } catch (SQLException ex) {
            log.error("unable to load jdf.jdf_pevnykod", ex);
        }

    }

    /**
     * This method converts the jdf "pevne kody" to the corresponding fields in
     * GTFS
     *
     * @param data This is the data structure, where the results will be
     * stored-> here the data are stored to the parameter
     * @param kody List of Strings with jdf "pevne kody"
     * @param convertingInto string table name into which we want to convert the
     * stored values
     */
    public void convertPevneKody(HashMap<String, String> data, ArrayList<String> kody, String convertingInto) {
        try (PreparedStatement st = c.prepareStatement("SELECT gtfs_plus_col,gtfs_plus_value FROM gtfs_plus.pevnykod_encoding where jdf_code = ? and gtfs_plus_table = ?")) {
            for (int i = 0; i < kody.size(); i++) {
                if (!kody.get(i).equals("null")) {
                    if (pevneKody.containsKey(Integer.valueOf(kody.get(i)))) {
                        st.setString(1, String.valueOf(pevneKody.get(Integer.valueOf(kody.get(i)))));
                        st.setString(2, convertingInto);
                        ResultSet rs = st.executeQuery();
                        while (rs.next()) {
                            data.put(rs.getString(1), rs.getString(2));
                        }
                    }
                }
            }

        } catch (SQLException ex) {
            log.error("could not convert pevne kody", ex);
        }
    }

    /**
     * This method converts the jdf "casove kody" to the corresponding fields in
     * GTFS+
     *
     * @param data This is the data structure, where the results will be
     * stored-> here the data are stored to the parameter
     * @param kody List of Strings with jdf "casove kody"
     * @param convertingInto string table name into which we want to convert the
     * stored values
     */
    public void convertCasKody(HashMap<String, String> data, ArrayList<String> kody, String convertingInto) {
        try (PreparedStatement st = c.prepareStatement("SELECT gtfs_plus_col,gtfs_plus_value FROM gtfs_plus.pevnykod_encoding where jdf_code = ? and gtfs_plus_table = ?")) {
            for (int i = 0; i < kody.size(); i++) {
                if (!kody.get(i).equals("null")) {
                    st.setString(1, kody.get(i));
                    st.setString(2, convertingInto);
                    ResultSet rs = st.executeQuery();
                    while (rs.next()) {
                        data.put(rs.getString(1), rs.getString(2));
                    }
                }
            }

        } catch (SQLException ex) {
            log.error("could not convert pevne kody", ex);
        }
    }

    /**
     * This method created the encoding table(gtfs_plus.pevnykod_encoding) for
     * converting "pevne kody" and "casove kody" (only if the table is not
     * already created). It uses final value (hardcoded), so in case of changing
     * rules of conversion "pevne kody" it is needed to drop
     * gtfs_plus.pevnykod_encoding and restrat the programme
     */
    private void initEncodiongTable() {
        try (Statement sttm = c.createStatement()) {
            sttm.execute("CREATE TABLE gtfs_plus.pevnykod_encoding "
                    + "(jdf_code character(1) NOT NULL, gtfs_plus_table character varying(40) NOT NULL, "
                    + "gtfs_plus_col character varying(40) NOT NULL, gtfs_plus_value character varying(100) NOT NULL)");

            //monday to friday
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('X','gtfs_plus.gtfs_plus_calendar','monday',TRUE)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('X','gtfs_plus.gtfs_plus_calendar','tuesday',TRUE)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('X','gtfs_plus.gtfs_plus_calendar','wednesday',TRUE)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('X','gtfs_plus.gtfs_plus_calendar','thursday',TRUE)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('X','gtfs_plus.gtfs_plus_calendar','friday',TRUE)");

            //sunday
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('+','gtfs_plus.gtfs_plus_calendar','sunday',TRUE)");

            //weekdays
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('1','gtfs_plus.gtfs_plus_calendar','monday',TRUE)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('2','gtfs_plus.gtfs_plus_calendar','tuesday',TRUE)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('3','gtfs_plus.gtfs_plus_calendar','wednesday',TRUE)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('4','gtfs_plus.gtfs_plus_calendar','thursday',TRUE)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('5','gtfs_plus.gtfs_plus_calendar','friday',TRUE)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('6','gtfs_plus.gtfs_plus_calendar','saturday',TRUE)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('7','gtfs_plus.gtfs_plus_calendar','sunday',TRUE)");

            //reservation_needed
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('R','gtfs_plus.gtfs_plus_trips','seat_reservation_ticket',1)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('#','gtfs_plus.gtfs_plus_trips','seat_reservation_ticket',2)");

            //useless for gtfs
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('|','gtfs_plus.gtfs_plus_stop_times','NOTIMPORTNOTIMPORT','NOTIMPORTNOTIMPORT')");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('<','gtfs_plus.gtfs_plus_stop_times','NOTIMPORTNOTIMPORT','NOTIMPORTNOTIMPORT')");

            // Basic Accessibility Features
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('@','gtfs_plus.gtfs_plus_trips','wheelchair_boarding',1)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('@','gtfs_plus.gtfs_plus_stops','wheelchair_boarding',1)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('{','gtfs_plus.gtfs_plus_trips','wheelchair_boarding',3)");

            //bar
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('%','gtfs_plus.gtfs_plus_trips','snack_bar',1)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('%','gtfs_plus.gtfs_plus_stops','snack_bar',1)");

            //toilet
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('W','gtfs_plus.gtfs_plus_stops','toilet',1)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('w','gtfs_plus.gtfs_plus_stops','toilet',2)");

            // no pickup or drop off
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('x','gtfs_plus.gtfs_plus_stops','pickup_type',3)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('x','gtfs_plus.gtfs_plus_stops','drop_off_type',3)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('x','gtfs_plus.gtfs_plus_stop_times','pickup_type',3)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('x','gtfs_plus.gtfs_plus_stop_times','drop_off_type',3)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('x','gtfs_plus.gtfs_plus_stops_routes','pickup_type',3)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('x','gtfs_plus.gtfs_plus_stops_routes','drop_off_type',3)");

            // integrated transport
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('I','gtfs_plus.gtfs_plus_trips','integrated_in','yes')");

            //common stops pickup indexes
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('(','gtfs_plus.gtfs_plus_stops','pickup_type',1)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES (')','gtfs_plus.gtfs_plus_stops','drop_off_type',1)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('(','gtfs_plus.gtfs_plus_stop_times','pickup_type',1)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES (')','gtfs_plus.gtfs_plus_stop_times','drop_off_type',1)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('(','gtfs_plus.gtfs_plus_stops_routes','pickup_type',1)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES (')','gtfs_plus.gtfs_plus_stops_routes','drop_off_type',1)");

            // Basic Accessibility Features - blind ready
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('}','gtfs_plus.gtfs_plus_stops','blind_ready',TRUE)");

            // large luggages
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('[','gtfs_plus.gtfs_plus_trips','large_luggages_allowed',TRUE)");

            // bike allowed
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('O','gtfs_plus.gtfs_plus_trips','bicycles_allowed',TRUE)");

            //connection
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('v','gtfs_plus.gtfs_plus_stops','connection',2)");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('~','gtfs_plus.gtfs_plus_stops','connection',1)");

            //self check-in
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('s','gtfs_plus.gtfs_plus_trips','self_check_in',TRUE)");

            //waiting for other trips
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('m','gtfs_plus.gtfs_plus_trips','waits_for','TAKELAST')");
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('M','gtfs_plus.gtfs_plus_trips','waiting_trip','TAKELAST')");

            //additional info
            sttm.execute("INSERT INTO gtfs_plus.pevnykod_encoding VALUES ('p','gtfs_plus.gtfs_plus_trips','additional_info','TAKELAST')");

        } catch (SQLException ex) {
            log.error("pevnykod encoding table want initialised", ex);
        }
    }
}
