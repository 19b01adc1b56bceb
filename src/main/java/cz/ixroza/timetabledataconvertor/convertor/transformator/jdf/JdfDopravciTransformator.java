/*
 * Copies every carrier from jdf.jdf_dopravci into gtfs_plus.gtfs_plus_agency with one INSERT …
 * SELECT run in the database; any SQLException is logged and swallowed.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.jdf;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class JdfDopravciTransformator implements Transformator {
    private Connection c;
    private static final Logger log = Logger.getLogger(JdfDopravciTransformator.class);

    public JdfDopravciTransformator(Connection c) {
        this.c=c;
    }

    @Override
    public void transform() {
        try {
            // The carrier's ico becomes agency_id, and coalesce turns a missing www into an empty
            // agency_url. Every agency gets the same fixed timezone 'Europe/Prague' and language
            // 'CZ'; the other columns are copied as they are.
            String query = "INSERT INTO gtfs_plus.gtfs_plus_agency "+
            "(agency_id, agency_vat_id, agency_name, agency_type, agency_person, agency_address, agency_url, "+
                    "agency_timezone, agency_lang, agency_phone, agency_phone_dispatching, "+
                    "agency_phone_information, agency_fax, agency_email) "+
                    "SELECT jdf.jdf_dopravci.ico, jdf.jdf_dopravci.dic, jdf.jdf_dopravci.obchodni_jmeno, "+
                    "jdf.jdf_dopravci.druh_firmy, jdf.jdf_dopravci.jmeno_fyz_osoby, "+
            "jdf.jdf_dopravci.sidlo, coalesce(jdf.jdf_dopravci.www, ''),"+
            " 'Europe/Prague', "+
            " 'CZ',"+
            " jdf.jdf_dopravci.telefon_sidla, jdf.jdf_dopravci.telefon_dispecink, "+
            "jdf.jdf_dopravci.telefon_informace, jdf.jdf_dopravci.fax, jdf.jdf_dopravci.email "+
               "FROM jdf.jdf_dopravci";

            Statement st=c.createStatement();
            st.execute(query);
            st.close();
        }
        catch(SQLException ex)
        {
            log.error("table jdf_dopravci wasnt converted",ex);
        }

    }
}
