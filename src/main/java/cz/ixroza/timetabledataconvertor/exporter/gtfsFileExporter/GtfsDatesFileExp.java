/*
 * Exports all columns of a table, rewriting each non-null value whose column name contains "date"
 * from an ISO yyyy-MM-dd string into GTFS form through GTFSutil.
 */
package cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter;

import cz.ixroza.timetabledataconvertor.tools.DButil;
import cz.ixroza.timetabledataconvertor.tools.GTFSutil;
import cz.ixroza.timetabledataconvertor.tools.MyCSVWriter;

import java.sql.Connection;

import org.joda.time.LocalDate;

/**
 * export of a table with dates (feed_info.txt), dates in GTFS form yyyyMMdd
 */
public class GtfsDatesFileExp extends GtfsFormaterFileExp {

    private GTFSutil gtfsUtil = new GTFSutil();

    public GtfsDatesFileExp(String dbschemaAndTablePrefix, Connection c, MyCSVWriter myCsvWriter, DButil dbUtil) {
        super(dbschemaAndTablePrefix, c, true, myCsvWriter, dbUtil);
    }

    /**
     * Replaces the parent's lookup without calling it, so the formaters map is never consulted; a
     * date value that LocalDate.parse cannot read throws.
     */
    @Override
    protected String format(String col, String value) {
        if (value != null && col.contains("date")) {
            return gtfsUtil.localDateToGTFSString(LocalDate.parse(value));
        }
        return value;
    }
}
