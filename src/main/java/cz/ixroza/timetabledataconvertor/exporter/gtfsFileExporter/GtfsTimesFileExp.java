package cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter;

import cz.ixroza.timetabledataconvertor.sqlformater.GTFSTimeExporter;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.tools.DButil;
import cz.ixroza.timetabledataconvertor.tools.MyCSVWriter;

import java.sql.Connection;

/**
 * stop_times.txt export, arrival_time and departure_time in GTFS form HH:MM:SS
 */
public class GtfsTimesFileExp extends GtfsFormaterFileExp {

    /**
     * Times from DB => GTFS times
     */
    public interface TimeProcessor extends SqlFormater {
    }

    /**
     * Times kept in gtfs_plus as whole seconds
     */
    public static class GTFSPlusTimeProcessor extends GTFSTimeExporter implements TimeProcessor {
    }

    public GtfsTimesFileExp(String dbschemaAndTablePrefix, TimeProcessor timeProcessor, Connection c, boolean allCols, MyCSVWriter myCsvWriter, DButil dbUtil) {
        super(dbschemaAndTablePrefix, c, allCols, myCsvWriter, dbUtil);
        formaters.put("arrival_time", timeProcessor);
        formaters.put("departure_time", timeProcessor);
    }
}
