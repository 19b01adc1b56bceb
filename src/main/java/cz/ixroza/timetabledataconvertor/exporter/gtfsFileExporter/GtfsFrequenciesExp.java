/*
 * Registers column formaters with the parent, whose write looks up each header column by name.
 * Both time columns go through GTFSTimeExporter and exact_times through BoolGTFSExporter, while
 * nulls and other columns pass through as read.
 */
package cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter;

import cz.ixroza.timetabledataconvertor.sqlformater.BoolGTFSExporter;
import cz.ixroza.timetabledataconvertor.sqlformater.GTFSTimeExporter;
import cz.ixroza.timetabledataconvertor.tools.DButil;
import cz.ixroza.timetabledataconvertor.tools.MyCSVWriter;

import java.sql.Connection;

/**
 * frequencies.txt export, start_time and end_time (seconds) as HH:MM:SS, exact_times as 1/0
 */
public class GtfsFrequenciesExp extends GtfsFormaterFileExp {

    public GtfsFrequenciesExp(String dbschemaAndTablePrefix, Connection c, boolean allCols, MyCSVWriter myCsvWriter, DButil dbUtil) {
        super(dbschemaAndTablePrefix, c, allCols, myCsvWriter, dbUtil);
        // Keys must equal the column names exactly as they appear in the header.
        formaters.put("start_time", new GTFSTimeExporter());
        formaters.put("end_time", new GTFSTimeExporter());
        formaters.put("exact_times", new BoolGTFSExporter());
    }
}
