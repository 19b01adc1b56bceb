package cz.ixroza.timetabledataconvertor.importer;

import cz.ixroza.timetabledataconvertor.tools.GTFSutil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class for importing and validating GTFS. All public javadoc of public methods is taken from
 * Importer interface.
 */
public class GTFSImporter implements Importer {

    /**
     * Compared against the lowercased entry names from getFilePaths, so these names must stay
     * lowercase; the zip counts as valid only if all six are present.
     */
    private static final List<String> requiredFiles = Arrays.asList(
            "agency.txt", "stops.txt", "routes.txt", "trips.txt", "stop_times.txt", "calendar.txt");
    private GTFSutil gtfsUtil = new GTFSutil();
    private ImportUtil importUtil;
    private ArrayList<String> filesInZip = new ArrayList<String>();
    private ArrayList<String> usedTables = new ArrayList<String>();
    private HashMap<String, String> innerFilesPaths = new HashMap<String, String>();
    //first string is fileName, second is content
    private HashMap<String, ArrayList<String[]>> filesContents = new HashMap<String, ArrayList<String[]>>();
    //first string is "fileName_columnName", second is position in array
    private HashMap<String, Integer> colsPositions = new HashMap<String, Integer>();
    /**
     * Running total of data rows across all files read, headers excluded.
     */
    private int pocetZaznamu = 0;
    private boolean validZIP;
    private final String initSQLQuery;
    private String filePath;
    private static final Logger log = Logger.getLogger(GTFSImporter.class.getName());
    private static final String PREFIX = "gtfs";
    private static final String ENCODING = "UTF8";

    /**
     * @param filePath    insert path to file which should be imported
     * @param importUtil  input importUtill
     * @param initSQLQuery is SQL querry of queries for creating imput tables
     */
    public GTFSImporter(String filePath, ImportUtil importUtil, String initSQLQuery) {
        this.initSQLQuery = initSQLQuery;
        this.importUtil = importUtil;
        this.filePath = filePath;
        // Keys are lowercased file names without directories; an unreadable zip yields an empty
        // map, so validZIP becomes false.
        innerFilesPaths = importUtil.getFilePaths(filePath);
        filesInZip = new ArrayList<String>(innerFilesPaths.keySet());
        validZIP = importUtil.containsAllRequiredFiles(requiredFiles, filesInZip);
    }

    @Override
    public void initSQLTables() {
        importUtil.execute(GTFSutil.getDBCreatingQueries());
        log.debug("gtfs tables were initialised");
    }

    @Override
    public void importTimeTable() {
        importUtil.runSqlQueriesForAllTables(
                colsPositions, gtfsUtil.getImportDataPattern(), filesContents, PREFIX);
    }

    @Override
    public void readFiles() {
        for (String fileName : filesInZip) {
            ArrayList<String[]> fileContent = importUtil.readInnerFile(filePath, innerFilesPaths.get(fileName), ENCODING);
            if (fileContent == null) {
                continue;
            }
            // The first CSV row is the header and is removed, so fileContent holds only data rows;
            // a completely empty file makes remove(0) throw IndexOutOfBoundsException.
            String[] headers = fileContent.remove(0);
            int largestIndex = 0;
            for (int i = 0; i < headers.length; i++) {
                String header = headers[i].replaceAll("[\uFEFF-\uFFFF]", "");
                if (gtfsUtil.isGtfsField(fileName, header)) {
                    // Keys look like "stops.txt_stop_id" and map to the column index; only fields
                    // accepted by isGtfsField are later inserted, after the file part is cut off
                    // again.
                    colsPositions.put(fileName + "_" + header, i);
                }

                // Ends as headers.length - 1, the last index that every data row must reach.
                if (i > largestIndex) {
                    largestIndex = i;
                }
            }

            // Pads short rows so that no row is shorter than the header.
            validateFileContent(fileContent, largestIndex);

            // Header-only files are still stored in filesContents but are neither counted nor
            // listed as used tables.
            if (fileContent.size() > 0) {
                usedTables.add(importUtil.getTableName(PREFIX, fileName));
                pocetZaznamu += fileContent.size();
            }

            filesContents.put(fileName, fileContent);
        }
    }

    /**
     * input string[] array is assumed in order of colsNames in columns poosition
     *
     * @param oldFileContent
     */
    public void validateFileContent(ArrayList<String[]> oldFileContent, int minOutputCols) {
        // Any row of length at most minOutputCols is replaced by a copy of length minOutputCols +
        // 1 whose extra cells are "", so minOutputCols 4 turns a 3-cell row into 5 cells. Longer
        // rows stay as they are, and an empty row is never padded because the inner loop does not
        // run for it.
        for (int i = 0; i < oldFileContent.size(); i++) {
            for (int j = 0; j < oldFileContent.get(i).length; j++) {
                if (minOutputCols >= oldFileContent.get(i).length) {
                    String[] newArray = new String[minOutputCols + 1];
                    System.arraycopy(oldFileContent.get(i), 0, newArray, 0, oldFileContent.get(i).length);
                    for (int k = oldFileContent.get(i).length; k < newArray.length; k++) {
                        newArray[k] = "";
                    }
                    oldFileContent.set(i, newArray);
                }
            }
        }
    }

    @Override
    public boolean isValidZip() {
        return validZIP;
    }

    @Override
    public int getStats() {
        return pocetZaznamu;
    }

    @Override
    public ArrayList<String> getUsedTables() {
        return usedTables;
    }
}
