package cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter;

import cz.ixroza.timetabledataconvertor.exporter.FileExp;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.tools.DButil;
import cz.ixroza.timetabledataconvertor.tools.GTFSutil;
import cz.ixroza.timetabledataconvertor.tools.MyCSVWriter;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Exports a table the way StraightFileExp does, but the values of the columns found in formaters
 * are changed into their GTFS form
 */
public abstract class GtfsFormaterFileExp implements FileExp {

    private Connection c;
    private GTFSutil gtfsUtil = new GTFSutil();
    private SQLCreator sqlCreator = new SQLCreator();
    private MyCSVWriter myCsvWriter;
    private DButil dbUtil;

    private final String dbschemaAndTablePrefix;
    private boolean allCols;
    //key is column name, value is formater producing the GTFS value
    protected HashMap<String, SqlFormater> formaters = new HashMap<>();

    private static final Logger log = Logger.getLogger(GtfsFormaterFileExp.class);

    public GtfsFormaterFileExp(String dbschemaAndTablePrefix, Connection c, boolean allCols, MyCSVWriter myCsvWriter, DButil dbUtil) {
        this.dbschemaAndTablePrefix = dbschemaAndTablePrefix;
        this.c = c;
        this.allCols = allCols;
        this.myCsvWriter = myCsvWriter;
        this.dbUtil = dbUtil;
    }

    @Override
    public File exportTable(Path tmp, String fileName) {
        String tableName = dbschemaAndTablePrefix.concat(fileName.substring(0, fileName.lastIndexOf(".")));
        ArrayList<String[]> toWrite = new ArrayList<String[]>();
        try {
            ArrayList<String> notEmptyCols = dbUtil.getNotEmptyColsNames(tableName);
            if (!allCols) {
                notEmptyCols = gtfsUtil.removeNonGtfsFields(fileName, notEmptyCols);
            }
            String query = sqlCreator.createSelectQuery(notEmptyCols, tableName);
            Statement st = c.createStatement();
            ResultSet rs = st.executeQuery(query);
            String[] header = new String[notEmptyCols.size()];
            toWrite.add(notEmptyCols.toArray(header));
            while (rs.next()) {
                String[] toExport = new String[notEmptyCols.size()];
                for (int i = 0; i < notEmptyCols.size(); i++) {
                    toExport[i] = format(notEmptyCols.get(i), rs.getString(notEmptyCols.get(i)));
                }
                toWrite.add(toExport);
            }
            return myCsvWriter.write(toWrite, tmp, fileName);
        } catch (SQLException ex) {
            log.error("Could not export gtfs file " + fileName, ex);
        }
        return null;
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
