/*
 * Exports one database table to a CSV file named after it in a given directory. exportTable
 * derives the table name from the file name and asks DButil for the columns that hold data. Unless
 * allCols is set, it keeps only the GTFS fields for that file. It then selects those columns and
 * passes header and rows to write. One instance serves many file names, because the name arrives
 * with each call.
 */
package cz.ixroza.timetabledataconvertor.exporter;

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

import org.apache.log4j.Logger;

public class StraightFileExp implements FileExp {

    private Connection c;
    private GTFSutil gtfsUtil = new GTFSutil();
    private SQLCreator sqlCreator = new SQLCreator();
    protected MyCSVWriter myCsvWriter;
    private DButil dbUtil;

    private final String dbschemaAndTablePrefix;
    private boolean allCols;

    private static final Logger log = Logger.getLogger(StraightFileExp.class);

    public StraightFileExp(String dbschemaAndTablePrefix, Connection c, boolean allCols, MyCSVWriter myCsvWriter, DButil dbUtil) {
        this.dbschemaAndTablePrefix = dbschemaAndTablePrefix;
        this.c = c;
        this.allCols = allCols;
        this.myCsvWriter = myCsvWriter;
        this.dbUtil = dbUtil;
    }

    public StraightFileExp(String dbschemaAndTablePrefix, Connection c, MyCSVWriter myCsvWriter, DButil dbUtil) {
        this(dbschemaAndTablePrefix, c, true, myCsvWriter, dbUtil);
    }

    @Override
    public File exportTable(Path tmp, String fileName) {
        // Strips the extension and prefixes the schema and table prefix, so "trips.txt" with
        // "gtfs_plus.gtfs_plus_" becomes "gtfs_plus.gtfs_plus_trips".
        String tableName = dbschemaAndTablePrefix.concat(fileName.substring(0, fileName.lastIndexOf(".")));
        try (Statement st = c.createStatement()) {
            ArrayList<String> notEmptyCols = dbUtil.getNotEmptyColsNames(tableName);
            // With allCols false, columns that are not GTFS fields for this file are dropped
            // before the SELECT is built.
            if (!allCols) {
                notEmptyCols = gtfsUtil.removeNonGtfsFields(fileName, notEmptyCols);
            }
            String query = sqlCreator.createSelectQuery(notEmptyCols, tableName);
            ResultSet rs = st.executeQuery(query);
            // The header is built from the same list passed to createSelectQuery.
            String[] header = new String[notEmptyCols.size()];
            header = notEmptyCols.toArray(header);
            // write runs inside the try, because the ResultSet becomes unusable once the statement
            // closes.
            return write(header, rs, tmp, fileName);
        } catch (SQLException ex) {
            log.error("Could not export gtfs file " + fileName, ex);
        }
        // Returned when an SQLException occurred; callers add this value to their list of entries.
        return null;
    }

    /**
     * writes the header and the selected rows into the file fileName in tmp
     */
    protected File write(String[] header, ResultSet rs, Path tmp, String fileName) throws SQLException {
        // Protected hook that subclasses can override; this default delegates to the shared
        // MyCSVWriter.
        return myCsvWriter.write(header, rs, tmp, fileName);
    }
}
