/*
 * Exports a table as the parent does, with the values of the one column named by boolCol passed
 * through BoolGTFSExporter; null values and other columns are written as read.
 */
package cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter;

import cz.ixroza.timetabledataconvertor.sqlformater.BoolGTFSExporter;
import cz.ixroza.timetabledataconvertor.tools.DButil;
import cz.ixroza.timetabledataconvertor.tools.MyCSVWriter;

import java.sql.Connection;

/**
 * export of a table with a boolean column, which is written as 1/0
 */
public class GtfsBoolFileExp extends GtfsFormaterFileExp {

    public GtfsBoolFileExp(String dbschemaAndTablePrefix, Connection c, boolean allCols, MyCSVWriter myCsvWriter, DButil dbUtil, String boolCol) {
        super(dbschemaAndTablePrefix, c, allCols, myCsvWriter, dbUtil);
        formaters.put(boolCol, new BoolGTFSExporter());
    }
}
