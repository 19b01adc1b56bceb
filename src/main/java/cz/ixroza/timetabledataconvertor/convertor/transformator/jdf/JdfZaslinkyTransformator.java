/*
 * Creates one gtfs_plus_stops_routes row for each row of jdf.jdf_zaslinky. route_id, stop_sequence
 * and stop_id come from columns 1, 2 and 4, and PevneKody turns the fixed codes in columns 5 to 7
 * into further columns before SQLCreator builds each INSERT.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.jdf;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;
import cz.ixroza.timetabledataconvertor.sqlformater.NoChange;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.tools.PevneKody;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class JdfZaslinkyTransformator implements Transformator {
    private Connection c;
    private PevneKody pevneKody;
    private SQLCreator sqlCreator;
    private HashMap<String,SqlFormater> dataTypes=new HashMap<String,SqlFormater>();
    private static final String EXPORT_TABLE="gtfs_plus.gtfs_plus_stops_routes";
    private static final Logger log = Logger.getLogger(JdfZaslinkyTransformator.class);
    /**
     * Columns 5 to 7 inclusive hold up to three fixed codes per row.
     */
    private static final int PEVNEKODY_STARTING_COL=5;
    private static final int PEVNEKODY_ENDING_COL=7;


    public JdfZaslinkyTransformator(Connection c, PevneKody pevneKody, SQLCreator sqlCreator){
        this.c=c;
        this.pevneKody=pevneKody;
        this.sqlCreator=sqlCreator;
        initDataTypes();
    }
    @Override
    public void transform(){
        // Inserts run on their own statement so the result set of st stays open while rows are
        // written.
        try (Statement st=c.createStatement(); Statement insertSt=c.createStatement()) {
            String query="SELECT * FROM jdf.jdf_zaslinky";
            ResultSet rs=st.executeQuery(query);

            while(rs.next()){
                HashMap<String,String> newData=new HashMap<String,String>();
                newData.put("route_id",rs.getString(1));
                newData.put("stop_sequence",rs.getString(2));
                // Column 3 is not read here.
                newData.put("stop_id",rs.getString(4));
                ArrayList<String> pouzitePevneKody=new ArrayList<String>();
                for (int i = PEVNEKODY_STARTING_COL; i <=PEVNEKODY_ENDING_COL; i++) {
                    // Null code columns become "null" after concatenation and are left out.
                    if(!(rs.getString(i)+"").equals("null")){
                        pouzitePevneKody.add(rs.getString(i));
                    }
                }
                if(pouzitePevneKody.size()>0){
                    pevneKody.convertPevneKody(newData,pouzitePevneKody, EXPORT_TABLE);
                }
                String impQuery = sqlCreator.createInsertSql(newData, EXPORT_TABLE, dataTypes);
                insertSt.execute(impQuery);
            }
        }
        catch (SQLException ex) {
            log.error("table jdf_zaslinky wasnt converted", ex);
        }
    }


    /**
     * All five columns pass through nch unchanged. drop_off_type and pickup_type are set in this
     * class only through PevneKody.
     */
    private void initDataTypes(){
        SqlFormater nch=new NoChange();
        dataTypes.put("route_id",nch);
        dataTypes.put("stop_sequence",nch);
        dataTypes.put("stop_id",nch);
        dataTypes.put("drop_off_type",nch);
        dataTypes.put("pickup_type",nch);
    }

}
