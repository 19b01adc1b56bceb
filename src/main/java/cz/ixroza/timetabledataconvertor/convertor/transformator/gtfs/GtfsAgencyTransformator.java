/*
 * Copies every row of gtfs.gtfs_agency into gtfs_plus.gtfs_plus_agency with one INSERT ... SELECT
 * that the database runs, so no row passes through Java. Where a source row has no agency_id, the
 * id given at construction is used instead. An SQLException is logged and not rethrown, so the
 * caller of transform gets no failure signal.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.gtfs;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class GtfsAgencyTransformator implements Transformator {
    private Connection connection;
    /**
     * Fallback agency id bound to the query's only placeholder; if it is null, rows without an id
     * stay null, because coalesce of two nulls is null.
     */
    private String agency_id;

    private static final Logger log = Logger.getLogger(GtfsAgencyTransformator.class);

    public GtfsAgencyTransformator(Connection connection, String agency_id) {
        this.connection = connection;
        this.agency_id = agency_id;
    }

    @Override
    public void transform() {
        try {
            String query = "INSERT INTO gtfs_plus.gtfs_plus_agency " +
                    "(agency_id, agency_name, agency_url, agency_timezone, agency_lang, agency_phone, " +
                    "agency_fare_url) " +
                    "SELECT coalesce(gtfs.gtfs_agency.agency_id, ?), " +
                    "gtfs.gtfs_agency.agency_name, " +
                    "gtfs.gtfs_agency.agency_url, " +
                    "gtfs.gtfs_agency.agency_timezone, " +
                    "gtfs.gtfs_agency.agency_lang, " +
                    "gtfs.gtfs_agency.agency_phone, " +
                    "gtfs.gtfs_agency.agency_fare_url " +
                    "FROM gtfs.gtfs_agency";

            PreparedStatement st = connection.prepareStatement(query);
            // Supplies the second argument of coalesce, used only for rows whose own agency_id is
            // null.
            st.setString(1, agency_id);
            st.execute();
            st.close();
        } catch (SQLException ex) {
            log.error("could not convert gtfs_agency", ex);
        }
    }
}
