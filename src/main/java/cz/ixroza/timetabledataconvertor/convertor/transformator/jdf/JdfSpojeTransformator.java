/*
 * Creates one gtfs_plus_trips row for each row of jdf.jdf_spoje. Each trip takes route_id from the
 * line number, and both trip_id and service_id become "line-trip", the same key the calendar code
 * uses. PevneKody turns the trip's fixed codes into extra trip columns before SQLCreator builds
 * the INSERT from the formatter map.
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

public class JdfSpojeTransformator implements Transformator {
    private Connection c;
    private PevneKody pevneKody;
    private SQLCreator sqlCreator;
    /**
     * Maps column names to the formatters used by createInsertSql; filled once in the constructor.
     */
    private HashMap<String,SqlFormater> dataTypes=new HashMap<String,SqlFormater>();
    private static final String EXPORT_TABLE="gtfs_plus.gtfs_plus_trips";
    private static final Logger log = Logger.getLogger(JdfSpojeTransformator.class);
    /**
     * Fixed code columns of jdf_spoje run from 3 to 12 inclusive, so ten columns are read per
     * trip.
     */
    private static final int PEVNEKODY_STARTING_COL=3;
    private static final int PEVNEKODY_ENDING_COL=12;


    public JdfSpojeTransformator(Connection c, PevneKody pevneKody, SQLCreator sqlCreator){
        this.c=c;
        this.pevneKody=pevneKody;
        this.sqlCreator=sqlCreator;
        initDataTypes();
    }
    @Override
    public void transform(){
        // Inserts run on a second statement so that executing them does not close the result set
        // being iterated on st.
        try (Statement st=c.createStatement(); Statement insertSt=c.createStatement()) {
            String query="SELECT * FROM jdf.jdf_spoje";
            ResultSet rs=st.executeQuery(query);
            while(rs.next()){
                HashMap<String,String> newData=new HashMap<String,String>();
                newData.put("route_id",rs.getString(1));
                newData.put("trip_id",rs.getString(1).concat("-").concat(rs.getString(2)));
                newData.put("service_id",rs.getString(1).concat("-").concat(rs.getString(2)));
                ArrayList<String> pouzitePevneKody=new ArrayList<String>();
                for (int i = PEVNEKODY_STARTING_COL; i <=PEVNEKODY_ENDING_COL; i++) {
                    // Null columns become the text "null" and are skipped, so only codes that are
                    // present reach PevneKody.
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
     * Lists every trip column this class may write, including gtfs_plus columns that only
     * PevneKody fills. Ids are mapped to srs, free text to ss, and numeric or flag columns to nch.
     */
    private void initDataTypes(){
        SqlFormater nch=new NoChange();
        SqlFormater srs= new StringToReqString();
        SqlFormater ss= new StringToString();
        //gtfs data
        dataTypes.put("route_id",srs);
        dataTypes.put("service_id",srs);
        dataTypes.put("trip_id",srs);
        dataTypes.put("trip_headsign",ss);
        dataTypes.put("trip_short_name",ss);
        dataTypes.put("direction_id",nch);
        dataTypes.put("block_id",ss);
        dataTypes.put("shape_id",ss);
        //gtfs_plus data
        dataTypes.put("waits_for",ss);
        dataTypes.put("waiting_trip",ss);
        dataTypes.put("wheelchair_boarding",nch);
        dataTypes.put("seat_reservation_ticket",nch);
        dataTypes.put("snack_bar_onboard",nch);
        dataTypes.put("large_luggages_allowed",nch);
        dataTypes.put("bicycles_allowed",nch);
        dataTypes.put("self_check_in",nch);
        dataTypes.put("integrated_in",ss);
        dataTypes.put("additional_info",ss);
    }

}
