/*
 * Builds GTFS service data for each JDF trip. It first updates gtfs_plus_trips rows from time
 * codes that have no type; then, for each row of jdf.jdf_spoje, it looks up the line's timetable
 * validity and writes the trip's weekly calendar rows and its single-date exceptions. Every output
 * row is keyed by the string "line-trip", the same value used as trip_id, which ties calendar,
 * calendar_dates and trips together. Each step logs and swallows its own SQLException, so a
 * failure for one trip does not stop the others.
 */
package cz.ixroza.timetabledataconvertor.convertor.transformator.jdf;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;
import cz.ixroza.timetabledataconvertor.sqlformater.NoChange;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToReqString;
import cz.ixroza.timetabledataconvertor.tools.CasKodyToExtDateList;
import cz.ixroza.timetabledataconvertor.tools.ExtDate;
import cz.ixroza.timetabledataconvertor.tools.PevneKody;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class JdfCaskodyTransformator implements Transformator {
    private Connection c;
    private PevneKody pevneKody;
    private SQLCreator sqlCreator;
    /**
     * Shared formatters: in dataTypesCalendar, nch is mapped to the weekday flags and srs to
     * service_id and the two dates.
     */
    private SqlFormater nch=new NoChange();
    private SqlFormater srs= new StringToReqString();
    /**
     * Turns the range time codes of one trip into a flat list of dates, which
     * transformDatasIntoCalendar reads in start/end pairs.
     */
    private CasKodyToExtDateList casKodyToExtDate=new CasKodyToExtDateList();
    private HashMap<String,SqlFormater> dataTypesCalendar=new HashMap<String,SqlFormater>();
    /**
     * Values written to exception_type in gtfs_plus_calendar_dates, with the GTFS meaning: 1 adds
     * service on a date, 2 removes it.
     */
    private static final int BUS_RIDES=1;
    private static final int BUS_NOT_RIDES=2;
    private static final Logger log = Logger.getLogger(JdfCaskodyTransformator.class);


    /**
     * Fills the calendar formatter map once, so every calendar insert uses the same column
     * formats.
     */
    public JdfCaskodyTransformator(Connection c, PevneKody pevneKody, SQLCreator sqlCreator){
        this.c=c;
        this.pevneKody=pevneKody;
        this.sqlCreator=sqlCreator;
        initDataTypes();
    }
    @Override
    public void transform(){
        transformDatasIntoTrips(); //Conversion of timekodes into data fitting into Trips. It is necessary to go first through timekodes
        // and only after into calendar extension. Otherwise there would be conflict as GTFS distinguish
        //trips of one route by trip_id
        try (Statement st=c.createStatement(); Statement validitySt=c.createStatement()) {
            String query="SELECT jdf.jdf_spoje.cislo_spoje,jdf.jdf_spoje.cislo_linky FROM jdf.jdf_spoje";
            ResultSet rs=st.executeQuery(query);
            while(rs.next()){
                query="SELECT jdf.jdf_linky.platnost_jr_od, jdf.jdf_linky.platnost_jr_do "+
                        "from jdf.jdf_linky where jdf.jdf_linky.cislo_linky = "+rs.getInt("cislo_linky");

                ResultSet rs2=validitySt.executeQuery(query);
                Date ttStartDate=null;
                Date ttEndDate=null;
                // If several jdf_linky rows share the line number, the last one read wins; if none
                // exist, both dates stay null and are passed on as null.
                while (rs2.next()) {
                    ttStartDate=rs2.getDate("platnost_jr_od");
                    ttEndDate=rs2.getDate("platnost_jr_do");
                }

                transformDatasIntoCalendar(rs.getString("cislo_spoje"),rs.getString("cislo_linky"),ttStartDate,ttEndDate);
                transformDatasIntoCalendar_dates(rs.getString("cislo_spoje"),rs.getString("cislo_linky"),ttStartDate,ttEndDate);
                }
            }
         catch (SQLException ex) {
            log.error("table jdf_caskody wasnt converted into gtfs_plus_calendar", ex);
        }
    }

    private void initDataTypes(){
        //service_id
        dataTypesCalendar.put("service_id",srs);
        dataTypesCalendar.put("monday",nch);
        dataTypesCalendar.put("tuesday",nch);
        dataTypesCalendar.put("wednesday",nch);
        dataTypesCalendar.put("thursday",nch);
        dataTypesCalendar.put("friday",nch);
        dataTypesCalendar.put("saturday",nch);
        dataTypesCalendar.put("sunday",nch);
        dataTypesCalendar.put("start_date",srs);
        dataTypesCalendar.put("end_date",srs);

    }

    private void transformDatasIntoCalendar(String cislo_spoje, String cislo_linky, Date ttStartDate,
                                            Date ttEndDate){
        String export_table_name="gtfs_plus.gtfs_plus_calendar";
        HashMap<String,String> newData=new HashMap<String,String>();
        newData.put("service_id",cislo_linky.concat("-").concat(cislo_spoje));
        int pevneKodyStartingCol=3;
        int pevneKodyEndingCol=12;
        try (Statement st=c.createStatement()) {
            //switch off default days
            String query="SELECT * FROM jdf.jdf_spoje "+
                    "WHERE jdf.jdf_spoje.cislo_linky = ? AND jdf.jdf_spoje.cislo_spoje = ?";
            PreparedStatement spojeSt=c.prepareStatement(query);
            // The ids arrive as strings and are bound with Types.INTEGER, so they are sent to the
            // database as integers.
            spojeSt.setObject(1,cislo_linky,Types.INTEGER);
            spojeSt.setObject(2,cislo_spoje,Types.INTEGER);
            ResultSet rs=spojeSt.executeQuery();
            //adding monday tuesday etc. into founding new data
            newData.put("monday","FALSE");
            newData.put("tuesday","FALSE");
            newData.put("wednesday","FALSE");
            newData.put("thursday","FALSE");
            newData.put("friday","FALSE");
            newData.put("saturday","FALSE");
            newData.put("sunday","FALSE");
            ArrayList<String> pouzitePevneKody=new ArrayList<String>();
            // Only the first matching row is read, since line and trip number select a single
            // trip.
            rs.next();
            for (int i = pevneKodyStartingCol; i <=pevneKodyEndingCol; i++) {
                // Concatenation turns a null column into the string "null", so only non-null code
                // columns are collected.
                if(!(rs.getString(i)+"").equals("null")){
                    //if there is some code in there it will be input to special ArrayList
                    pouzitePevneKody.add(rs.getString(i));
                }
            }
            spojeSt.close();
            //input into founding new data
            if(pouzitePevneKody.size()>0){
                pevneKody.convertPevneKody(newData,pouzitePevneKody,export_table_name);
            }
            //switch on necessary days
            query="SELECT jdf.jdf_caskody.typ_casoveho_kodu, jdf.jdf_caskody.datum_od, jdf.jdf_caskody.datum_do " +
                    "FROM jdf.jdf_caskody "+
                    "WHERE jdf.jdf_caskody.typ_casoveho_kodu IS NOT NULL " +
                    "AND jdf.jdf_caskody.cislo_linky = ? "+
                    "AND jdf.jdf_caskody.cislo_spoje = ? "+
                    "AND ((jdf.jdf_caskody.datum_od IS NULL " +
                    "AND jdf.jdf_caskody.datum_do IS NULL) " +
                    "OR " +
                    "(jdf.jdf_caskody.datum_od IS NOT NULL " +
                    "AND jdf.jdf_caskody.datum_do IS NOT NULL))";
            PreparedStatement caskodySt=c.prepareStatement(query);
            caskodySt.setObject(1,cislo_linky,Types.INTEGER);
            caskodySt.setObject(2,cislo_spoje,Types.INTEGER);
            rs=caskodySt.executeQuery();
            ArrayList<ExtDate> listOfExtDates;
            listOfExtDates=casKodyToExtDate.convertCasKodtoExtDate(rs,ttStartDate,ttEndDate);
            // Indices step by two: entry i is a range start and entry i+1 is its end. newData is
            // reused, so each insert keeps the same service_id and weekday flags and gets new
            // dates.
            for (int i = 0; i <listOfExtDates.size() ; i+=2) {
                newData.put("start_date",listOfExtDates.get(i).getDate().toString());
                newData.put("end_date",listOfExtDates.get(i+1).getDate().toString());
                String impQuery = sqlCreator.createInsertSql(newData, export_table_name, dataTypesCalendar);
                st.execute(impQuery);
            }
            caskodySt.close();
        }
        catch (SQLException ex){
            log.error("cant convert to calendar", ex);
        }
    }


    /**
     * Inserts one gtfs_plus_calendar_dates row for each single-date time code of the trip whose
     * date lies within the line's timetable validity. Both ends of that range are included,
     * because after and before are strict comparisons.
     */
    private void transformDatasIntoCalendar_dates(String cislo_spoje, String cislo_linky, Date ttStartDate,
                                            Date ttEndDate){
        try (PreparedStatement insertSt=c.prepareStatement("INSERT INTO gtfs_plus.gtfs_plus_calendar_dates " +
                    "(service_id,date,exception_type) " +
                    "VALUES (?, ?, ?)")) {
            //select only specific exceptions for one trip
            String query="SELECT jdf.jdf_caskody.typ_casoveho_kodu, jdf.jdf_caskody.datum_od " +
                    "FROM jdf.jdf_caskody "+
                    "WHERE jdf.jdf_caskody.typ_casoveho_kodu IS NOT NULL " +
                    "AND jdf.jdf_caskody.cislo_linky = ? "+
                    "AND jdf.jdf_caskody.cislo_spoje = ? "+
                    "AND jdf.jdf_caskody.datum_od IS NOT NULL " +
                    "AND jdf.jdf_caskody.datum_do IS NULL ";
            PreparedStatement st=c.prepareStatement(query);
            st.setObject(1,cislo_linky,Types.INTEGER);
            st.setObject(2,cislo_spoje,Types.INTEGER);
            ResultSet rs=st.executeQuery();
            while(rs.next()){
                int exceptionType=BUS_RIDES;
                //time code type 4 marks a date on which the trip does not run
                if(rs.getInt("typ_casoveho_kodu")==4){
                    exceptionType=BUS_NOT_RIDES;
                }
                //if out of validity range, ignore
                if(rs.getDate("datum_od").after(ttEndDate) || rs.getDate
                        ("datum_od").before(ttStartDate))continue;
                insertSt.setString(1,cislo_linky.concat("-").concat(cislo_spoje));
                insertSt.setDate(2,rs.getDate("datum_od"));
                insertSt.setInt(3,exceptionType);
                insertSt.execute();
            }
            st.close();
        }
        catch (SQLException ex){
            log.error("cant convert to calendar", ex);
        }
    }


    /**
     * Applies untyped time codes to gtfs_plus_trips. For each such code row,
     * PevneKody.convertCasKody turns the value in column 4 into column values, and an UPDATE is
     * issued for trip_id "line-trip". Only rows already present in gtfs_plus_trips are changed.
     */
    private void transformDatasIntoTrips(){
        String export_table_name="gtfs_plus.gtfs_plus_trips";
        // Start and end are both 4, so exactly one column of each time code row is examined.
        int pevne_kody_startingcol=4;
        int pevne_kody_endingcol=4;
        try (Statement st=c.createStatement(); Statement updateSt=c.createStatement()) {
            //rows are sorted by route, trip and time code number, so a later update of the same trip overrides an earlier one
            String query="SELECT * FROM jdf.jdf_caskody "+
                         "WHERE jdf.jdf_caskody.typ_casoveho_kodu IS NULL "+
                         "order by jdf.jdf_caskody.cislo_linky,jdf.jdf_caskody.cislo_spoje, jdf.jdf_caskody.cislo_casoveho_kodu";
            ResultSet rs=st.executeQuery(query);
            while(rs.next()){
                HashMap<String,String> newData=new HashMap<String,String>();
                HashMap<String,String> where=new HashMap<String,String>();
                where.put("trip_id",srs.format(rs.getString("cislo_linky").concat("-").concat(rs.getString("cislo_spoje"))));
                ArrayList<String> pouziteCasKody=new ArrayList<String>();
                for (int i = pevne_kody_startingcol; i <=pevne_kody_endingcol; i++) {
                    if(!(rs.getString(i)+"").equals("null")){
                        pouziteCasKody.add(rs.getString(i));
                    }
                }
                if(pouziteCasKody.size()>0){
                    pevneKody.convertCasKody(newData,pouziteCasKody,export_table_name);
                }
                //go through newData and if there are places marked "TAKELAST", those will be replace by data from "poznamka" field
                for(String s: newData.keySet()){
                    // Replacement values are formatted with srs. Putting a value under an existing
                    // key while iterating keySet does not change the map's structure, so the loop
                    // may do it.
                    if(newData.get(s).equals("TAKELAST")){newData.put(s,srs.format(rs.getString("poznamka")));}
                }
                String impQuery = sqlCreator.createUpdateSql(newData, export_table_name, where);
                updateSt.execute(impQuery);
            }
        }catch (SQLException ex){
            log.error("table jdf_caskody wasnt converted into gtfs_plus_trips", ex);
        }
    }

}
