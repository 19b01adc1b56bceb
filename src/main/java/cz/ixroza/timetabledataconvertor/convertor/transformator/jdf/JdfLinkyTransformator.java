/*
 * Copies every line from jdf.jdf_linky into gtfs_plus.gtfs_plus_routes with one INSERT … SELECT.
 * The line number becomes route_id and the carrier's ico becomes agency_id, matching the agency
 * rows that JdfDopravciTransformator keys by ico.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.jdf;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class JdfLinkyTransformator implements Transformator {
    private Connection c;
    private static final Logger log = Logger.getLogger(JdfLinkyTransformator.class);
    /**
     * Written as the literal route_type of every inserted route, so one run of this class gives
     * all lines the same transport type.
     */
    private int transportType;

    public JdfLinkyTransformator(Connection c, int transportType) {
        this.c = c;
        this.transportType = transportType;
    }

    @Override
    public void transform() {
        try {
            // route_short_name is left empty
            String query = "INSERT INTO gtfs_plus.gtfs_plus_routes (route_id, agency_id, route_short_name, " +
                    "route_long_name, route_type, route_range, license_number, license_valid_from, license_valid_to )" +
                    " SELECT jdf.jdf_linky.cislo_linky, " +
                    "jdf.jdf_linky.ico_dopravce, " +
                    "'', " +
                    "jdf.jdf_linky.nazev_linky, " +
                    transportType + ", " +
                    "jdf.jdf_linky.typ_linky, " +
                    "jdf.jdf_linky.cislo_licence, " +
                    "jdf.jdf_linky.platnost_lic_od, " +
                    "jdf.jdf_linky.platnost_lic_do " +
                    "FROM jdf.jdf_linky";

            Statement st = c.createStatement();
            st.execute(query);
            st.close();
        } catch (SQLException ex) {
            log.error("table jdf_dopravci wasnt converted", ex);
        }

    }
}
