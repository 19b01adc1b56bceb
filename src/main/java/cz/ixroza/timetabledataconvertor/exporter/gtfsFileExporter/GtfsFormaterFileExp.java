package cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter;

import cz.ixroza.timetabledataconvertor.exporter.StraightFileExp;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.tools.DButil;
import cz.ixroza.timetabledataconvertor.tools.MyCSVWriter;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Exports a table the way StraightFileExp does, but the values of the columns found in formaters
 * are changed into their GTFS form
 */
public abstract class GtfsFormaterFileExp extends StraightFileExp {

    //key is column name, value is formater producing the GTFS value
    protected HashMap<String, SqlFormater> formaters = new HashMap<>();

    public GtfsFormaterFileExp(String dbschemaAndTablePrefix, Connection c, boolean allCols, MyCSVWriter myCsvWriter, DButil dbUtil) {
        super(dbschemaAndTablePrefix, c, allCols, myCsvWriter, dbUtil);
    }

    @Override
    protected File write(String[] header, ResultSet rs, Path tmp, String fileName) throws SQLException {
        ArrayList<String[]> toWrite = new ArrayList<String[]>();
        toWrite.add(header);
        while (rs.next()) {
            String[] toExport = new String[header.length];
            for (int i = 0; i < header.length; i++) {
                toExport[i] = format(header[i], rs.getString(header[i]));
            }
            toWrite.add(toExport);
        }
        return myCsvWriter.write(toWrite, tmp, fileName);
    }

    /**
     * @param col column name
     * @param value value from DB
     * @return value in GTFS form, null stays null
     */
    protected String format(String col, String value) {
        SqlFormater formater = formaters.get(col);
        return value == null || formater == null ? value : formater.format(value);
    }
}
