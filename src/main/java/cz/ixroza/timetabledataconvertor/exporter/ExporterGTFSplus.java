/*
 * Builds a zipped GTFS-plus feed from the gtfs_plus tables. The constructor runs
 * initTransformTable, which maps each output file name to the FileExp that writes it. runExport
 * then writes every required file into a fresh temporary directory and writes each optional file
 * only when its table has rows. It zips all collected files under the prefix "gtfs_plus" and
 * deletes the files and the directory afterwards. An IOException anywhere in this sequence is
 * logged, and the export stops.
 */
package cz.ixroza.timetabledataconvertor.exporter;

import cz.ixroza.timetabledataconvertor.exporter.gtfsplusexporter.GtfsPlusDatesFileExp;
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

public class ExporterGTFSplus implements Exporter{

    private Connection c;
    private MyCSVWriter myCsvWriter;
    private DButil dbUtil;
    private ExportUtil exportUtil = new ExportUtil();
    private HashMap<String, FileExp> requiredFiles = new HashMap<>();
    private HashMap<String, FileExp> notRequiredFiles = new HashMap<>();   
    private static final String PREFIX = "gtfs_plus";
    private static final Logger log = Logger.getLogger(ExporterGTFSplus.class);

    /**
     * StraightFileExp appends the file name without ".txt" to this prefix, so "stops.txt" reads
     * gtfs_plus.gtfs_plus_stops.
     */
    private final String dbschemaAndTablePrefix;
    
    public ExporterGTFSplus(Connection c) {
        this("gtfs_plus.gtfs_plus_", c);
    }
            
    public ExporterGTFSplus(String dbschemaAndTablePrefix, Connection c) {
        this.dbschemaAndTablePrefix = dbschemaAndTablePrefix;
        this.c = c;
        this.dbUtil = new DButil(c);
        this.myCsvWriter = new MyCSVWriter();
        initTransformTable();
    }
    
    @Override
    public void runExport(){
        try {
            ArrayList<File> entries = new ArrayList<>();
            Path tmp = Files.createTempDirectory(PREFIX);
            // The keys come from a HashMap, so the order in which files are written is not fixed.
            for (String file : requiredFiles.keySet()) {
                entries.add(requiredFiles.get(file).exportTable(tmp, file));
                log.info("exporting data into " + file);
            }
            for (String file : notRequiredFiles.keySet()) {
                // An optional file is exported only when DButil reports more than zero rows for it
                // in schema "gtfs_plus".
                if (dbUtil.numberOfRows(PREFIX, file) > 0) {
                    log.info("exporting data into " + file);
                    entries.add(notRequiredFiles.get(file).exportTable(tmp, file));
                }
            }
            // Adds calendar_dates.txt whenever it exists in tmp, independent of the optional-file
            // loop above.
            if (Files.exists(FileSystems.getDefault().getPath(tmp.toString(), "calendar_dates.txt"))) {
                entries.add(new File(tmp.toString().concat(File.separator).concat("calendar_dates.txt")));
            }
            exportUtil.createZip(PREFIX, entries);
            // The files must be removed first, because Files.delete fails on a non-empty
            // directory.
            for (int i = 0; i < entries.size(); i++) {
                entries.get(i).delete();
            }
            Files.delete(tmp);
        } catch (IOException ex) {
            log.error("Could not export gtfs files", ex);
        }
    }
    
    
    /**
     * A single StraightFileExp and a single GtfsPlusDatesFileExp serve several files each, since
     * every call passes the file name. The four-argument StraightFileExp constructor sets allCols
     * to true, so all non-empty columns are exported.
     */
    private void initTransformTable() {
        FileExp sge = new StraightFileExp(dbschemaAndTablePrefix, c, myCsvWriter, dbUtil);
        FileExp gpde = new GtfsPlusDatesFileExp(c, myCsvWriter, dbUtil);
        requiredFiles.put("agency.txt", sge);
        requiredFiles.put("stops.txt", sge);
        requiredFiles.put("routes.txt", gpde);
        requiredFiles.put("trips.txt", sge);
        requiredFiles.put("stop_times.txt", sge);
        requiredFiles.put("calendar.txt",  gpde);
        notRequiredFiles.put("calendar_dates.txt", gpde);
        notRequiredFiles.put("stops_routes.txt", sge);
        notRequiredFiles.put("fare_attributes.txt", sge);
        notRequiredFiles.put("fare_rules.txt", sge);
        notRequiredFiles.put("shapes.txt", sge);
        notRequiredFiles.put("frequencies.txt", sge);
        notRequiredFiles.put("transfers.txt", sge);
        notRequiredFiles.put("feed_info.txt",  gpde);
    }
}
