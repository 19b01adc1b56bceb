/*
 * Produces a zipped GTFS feed from a configurable database schema and table prefix. The
 * constructor fixes the schema, prefix, time processor and allCols, then registers the exporters
 * in initTransformTable. runExport writes the six required files into a temporary directory. It
 * writes the six optional files only when DButil counts rows for them in the schema, zips every
 * collected file under the prefix "gtfs", and finally deletes the files and the directory. allCols
 * chooses between plain GTFS fields and all stored columns for the exporters that take it.
 */
package cz.ixroza.timetabledataconvertor.exporter;

import cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter.GtfsBoolFileExp;
import cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter.GtfsCalendarFileExp;
import cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter.GtfsDatesFileExp;
import cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter.GtfsFrequenciesExp;
import cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter.GtfsTimesFileExp;
import cz.ixroza.timetabledataconvertor.tools.DButil;
import cz.ixroza.timetabledataconvertor.tools.MyCSVWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class GTFSExporter implements Exporter {

    private Connection c;
    private MyCSVWriter myCsvWriter;
    private DButil dbUtil;
    private ExportUtil exportUtil = new ExportUtil();
    private HashMap<String, FileExp> requiredFiles = new HashMap<>();
    private HashMap<String, FileExp> notRequiredFiles = new HashMap<>();
    private boolean allCols;

    private final String dbsShemaName;
    private final String dbschemaAndTablePrefix;
    private final GtfsTimesFileExp.TimeProcessor timeProcessor;

    private static final String PREFIX = "gtfs";
    private static final Logger log = Logger.getLogger(GTFSExporter.class);

    public GTFSExporter(Connection c, boolean allCols) {
        // Default setup reads schema gtfs_plus, table prefix gtfs_plus_, and uses
        // GTFSPlusTimeProcessor for stop times.
        this("gtfs_plus", "gtfs_plus_", new GtfsTimesFileExp.GTFSPlusTimeProcessor(), c, allCols);
    }
    /**
     * creates GTFS exporter
     * @param dbsShemaName - DB schema where source data are stored
     * @param tableNamePrefix - Tables from dbsShemaName with this prefix represent GTFS tables (allCols==false) or represent GTFS tables with additional fields (allCols==true) 
     * @param timeProcessor - Times from DB => GTFS times
     * @param c
     * @param allCols false = GTFS , true = GTFS + extra fields 
     */
    public GTFSExporter(String dbsShemaName, String tableNamePrefix, GtfsTimesFileExp.TimeProcessor timeProcessor, Connection c, boolean allCols) {
        this.dbsShemaName = dbsShemaName;
        // For example, "gtfs_plus" + "." + "gtfs_plus_" gives "gtfs_plus.gtfs_plus_", which the
        // file exporters extend with a table name.
        this.dbschemaAndTablePrefix = dbsShemaName + "." + tableNamePrefix;
        this.timeProcessor = timeProcessor;
        this.c = c;
        this.allCols = allCols;
        this.dbUtil = new DButil(c);
        this.myCsvWriter = new MyCSVWriter();
        initTransformTable();
    }

    @Override
    public void runExport() {
        try {
            ArrayList<File> entries = new ArrayList<>();
            Path tmp = Files.createTempDirectory(PREFIX);
            // The iteration order of the HashMap is not fixed, so required files may be written in
            // any order.
            for (String file : requiredFiles.keySet()) {
                entries.add(requiredFiles.get(file).exportTable(tmp, file));
                log.info("exporting data into " + file);
            }
            for (String file : notRequiredFiles.keySet()) {
                // Row counts are checked in the configured schema rather than the fixed prefix, so
                // a custom schema also controls which optional files appear.
                if (dbUtil.numberOfRows(dbsShemaName, file) > 0) {
                    entries.add(notRequiredFiles.get(file).exportTable(tmp, file));
                    log.info("exporting data into " + file);
                    
                }
            }
            // calendar_dates.txt is not registered here, so it is added only when an exporter has
            // left it in tmp.
            if (Files.exists(FileSystems.getDefault().getPath(tmp.toString(), "calendar_dates.txt"))) {
                entries.add(new File(tmp.toString().concat(File.separator).concat("calendar_dates.txt")));
            }
            // Zipping must finish before the cleanup below removes the source files.
            exportUtil.createZip(PREFIX, entries);
            // Files.delete on tmp requires the directory to be empty, so every entry is removed
            // first.
            for (int i = 0; i < entries.size(); i++) {
                entries.get(i).delete();
            }
            Files.delete(tmp);
        } catch (IOException ex) {
            log.error("Could not export gtfs files", ex);
        }
    }

    /**
     * All exporters share one MyCSVWriter and one DButil. Exporters that take allCols receive the
     * value fixed in the constructor, while GtfsCalendarFileExp gets no allCols flag and no
     * DButil.
     */
    private void initTransformTable() {
        FileExp sge = new StraightFileExp(dbschemaAndTablePrefix, c, allCols, myCsvWriter, dbUtil);
        FileExp gce = new GtfsCalendarFileExp(dbschemaAndTablePrefix, c, myCsvWriter);
        FileExp gte = new GtfsTimesFileExp(dbschemaAndTablePrefix, timeProcessor, c, allCols, myCsvWriter, dbUtil);
        FileExp gpde = new GtfsDatesFileExp(dbschemaAndTablePrefix, c, myCsvWriter, dbUtil);
        FileExp gfe = new GtfsFrequenciesExp(dbschemaAndTablePrefix, c, allCols, myCsvWriter, dbUtil);

        requiredFiles.put("agency.txt", sge);
        // stops, trips and fare_attributes each get their own GtfsBoolFileExp, because each one is
        // bound to a different column name.
        requiredFiles.put("stops.txt", new GtfsBoolFileExp(dbschemaAndTablePrefix, c, allCols, myCsvWriter, dbUtil, "location_type"));
        requiredFiles.put("routes.txt", sge);
        requiredFiles.put("trips.txt", new GtfsBoolFileExp(dbschemaAndTablePrefix, c, allCols, myCsvWriter, dbUtil, "direction_id"));
        requiredFiles.put("stop_times.txt", gte);
        requiredFiles.put("calendar.txt", gce);
        notRequiredFiles.put("fare_attributes.txt", new GtfsBoolFileExp(dbschemaAndTablePrefix, c, allCols, myCsvWriter, dbUtil, "payment_method"));
        notRequiredFiles.put("fare_rules.txt", sge);
        notRequiredFiles.put("shapes.txt", sge);
        notRequiredFiles.put("frequencies.txt", gfe);
        notRequiredFiles.put("transfers.txt", sge);
        notRequiredFiles.put("feed_info.txt", gpde);
    }
}
