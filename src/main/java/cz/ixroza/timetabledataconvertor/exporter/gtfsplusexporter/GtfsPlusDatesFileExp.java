/*
 * Exports one gtfs_plus database table to a CSV file. It derives the table name from the target
 * file name and selects only the columns that dbUtil reports as non-empty. Each row becomes a
 * String array, and MyCSVWriter writes the header and the rows into the tmp directory. Columns
 * whose name contains "date" are reformatted to year-month-day text through getStringValidDate,
 * which reuses the single Calendar field, so calls on one instance share that Calendar's state.
 */
package cz.ixroza.timetabledataconvertor.exporter.gtfsplusexporter;

import cz.ixroza.timetabledataconvertor.exporter.FileExp;
import cz.ixroza.timetabledataconvertor.tools.DButil;
import cz.ixroza.timetabledataconvertor.tools.MyCSVWriter;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * dates.txt export
 */
public class GtfsPlusDatesFileExp implements FileExp {

    private Connection c;
    private Calendar cal = Calendar.getInstance();
    private SQLCreator sqlCreator = new SQLCreator();
    private MyCSVWriter myCsvWriter;
    private DButil dbUtil;
    private final static Logger log = Logger.getLogger(GtfsPlusDatesFileExp.class);

    public GtfsPlusDatesFileExp(Connection c, MyCSVWriter myCsvWriter, DButil dbUtil) {
        this.c = c;
        this.myCsvWriter = myCsvWriter;
        this.dbUtil = dbUtil;
    }

    @Override
    public File exportTable(Path tmp, String fileName) {
        // For fileName "dates.txt" the part before the last dot gives "gtfs_plus.gtfs_plus_dates";
        // a name with no dot makes lastIndexOf return -1 and substring throw.
        String tableName = "gtfs_plus.gtfs_plus_"
                .concat(fileName.substring(0, fileName.lastIndexOf(".")));
        ArrayList<String[]> toWrite = new ArrayList<String[]>();

        try (Statement st = c.createStatement()) {
            ArrayList<String> notEmptyCols = dbUtil.getNotEmptyColsNames(tableName);

            String query = sqlCreator.createSelectQuery(notEmptyCols, tableName);

            ResultSet rs = st.executeQuery(query);

            // The header row goes first and uses the same column order as the generated SELECT, so
            // each data cell lines up under its name.
            String[] header = new String[notEmptyCols.size()];
            header = notEmptyCols.toArray(header);
            toWrite.add(header);

            while (rs.next()) {
                String[] toExport = new String[notEmptyCols.size()];
                for (int i = 0; i < notEmptyCols.size(); i++) {
                    // Only non-null values of columns whose name contains "date" are reformatted;
                    // null dates and all other columns go through getString unchanged.
                    if (notEmptyCols.get(i).contains("date") && rs.getDate(notEmptyCols.get(i)) != null) {
                        toExport[i] = getStringValidDate(rs.getDate(notEmptyCols.get(i)));
                    } else {
                        toExport[i] = rs.getString(notEmptyCols.get(i));
                    }

                }
                toWrite.add(toExport);

            }
            // On SQLException the error is logged and null is returned instead of a File, so
            // callers must handle null.
            return myCsvWriter.write(toWrite, tmp, fileName);
        } catch (SQLException ex) {
            log.error("could not export into file " + fileName, ex);
            return null;
        }
    }

    /**
     * Splits the date through the shared Calendar in the default time zone and rebuilds it as a
     * Joda LocalDate before formatting it as year-month-day; Calendar.MONTH is zero-based, so a
     * Calendar month of 2 becomes "03".
     */
    public String getStringValidDate(Date date) {
        cal.setTime(date);
        LocalDate locDate = new LocalDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
        return String.valueOf(locDate.getYear()).concat("-")
                .concat(leadZeros(2, locDate.getMonthOfYear())).concat("-").concat(leadZeros(2, locDate.getDayOfMonth()));
    }

    /**
     * Builds a pattern such as "%02d", so leadZeros(2, 7) gives "07"; numbers wider than padding
     * are printed in full.
     */
    public String leadZeros(int padding, int number) {
        return String.format("%0" + padding + "d", number);
    }
}
