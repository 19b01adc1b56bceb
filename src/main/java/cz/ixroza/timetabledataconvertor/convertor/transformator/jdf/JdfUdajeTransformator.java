/*
 * Builds each route's route_desc from jdf.jdf_udaje. For every line number, it joins that line's
 * text rows in cislo_udaje order and writes the trimmed result into the matching gtfs_plus_routes
 * row.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.jdf;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class JdfUdajeTransformator  implements Transformator {
    private Connection c;
    private static final Logger log = Logger.getLogger(JdfUdajeTransformator.class);

    public JdfUdajeTransformator(Connection c) {
        this.c=c;
    }

    @Override
    public void transform() {
try {
    Statement st=c.createStatement();
    // A second statement is needed because running the text query on st would close the outer
    // result set of line numbers.
    Statement textSt=c.createStatement();
    String query="SELECT jdf.jdf_udaje.cislo_linky FROM jdf.jdf_udaje group by jdf.jdf_udaje.cislo_linky";
    ResultSet rs=st.executeQuery(query);
    while(rs.next()){
        int i=rs.getInt(1);
        query="SELECT jdf.jdf_udaje.text FROM jdf.jdf_udaje where jdf.jdf_udaje.cislo_linky ="+i
                +" order by jdf.jdf_udaje.cislo_udaje";
        ResultSet textRs = textSt.executeQuery(query);
        String text="";
        while (textRs.next()) {
            // Texts are joined with no separator, so "ab " and "cd" become "ab cd"; any spacing
            // comes only from the source rows.
            text=text.concat(textRs.getString(1));
        }
        // Only rows whose route_id equals the line number are updated; a line with no route row
        // changes nothing.
        query="UPDATE gtfs_plus.gtfs_plus_routes " +
                "SET gtfs_plus.gtfs_plus_routes.route_desc =? " +
                "where gtfs_plus.gtfs_plus_routes.route_id ="+i;
        PreparedStatement update=c.prepareStatement(query);
        update.setString(1,text.trim());
        update.execute();
        update.close();
    }
}catch (SQLException ex) {
    log.error("shit", ex);
}
    }
}
