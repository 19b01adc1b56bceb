package cz.ixroza.timetabledataconvertor.importer;

import au.com.bytecode.opencsv.CSVReader;

import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

public class ImportUtil {

    private SQLCreator sqlCreator = new SQLCreator();
    private Connection c;
    private Statement st;
    private static final Logger log = Logger.getLogger(ImportUtil.class.getName());

    /**
     * Important!!! call this method always (with input connection) befeore importing new timetable
     *
     * @param c
     */
    public ImportUtil(Connection c) {
        try {
            this.c = c;
            this.st = c.createStatement();
        } catch (SQLException ex) {
            log.error("Could not initialize import util", ex);
        }
    }

    /**
     * Main method for importing one table
     *
     * @param tableName                name of a table to import
     * @param positionOfColsOneTable   positions of columns for import into tables. Key is columnName, value is positin in array.
     * @param colsFormatForTable       is HashMap of SQLFormaters for each column, key is columnName
     * @param content                  ArrayList of all data of given file for import split by ","
     */
    public void runSqlQueriesForOneTable(String tableName,
            HashMap<String, Integer> positionOfColsOneTable, HashMap<String, SqlFormater> colsFormatForTable, ArrayList<String[]> content) {
        log.info("importing data into " + tableName);
        for (String[] row : content) {
            HashMap<String, String> colsAndValues = new HashMap<String, String>();
            for (String col : positionOfColsOneTable.keySet()) {
                colsAndValues.put(col, row[positionOfColsOneTable.get(col)]);
            }

            execute(sqlCreator.createInsertSql(colsAndValues, tableName, colsFormatForTable));
        }
    }

    /**
     * Main method for importing one table
     *
     * @param tableName                name of a table to import
     * @param positionOfColsAllTable   positions of columns for import into tables.
     * @param colsFormat               is HashMap of SQLFormaters for each column, key is columnName
     * @param content                  ArrayList of all data of given file for import split by ","
     * @param prefix                   in case table name differs from file name, this is prefix of schema
     */
    public void runSqlQueriesForNameTable(String tableName, HashMap<String, Integer> positionOfColsAllTable,
            HashMap<String, SqlFormater> colsFormat, ArrayList<String[]> content, String prefix) {
        runSqlQueriesForOneTable(getTableName(prefix, tableName), extractPositionsForOneFile(tableName, positionOfColsAllTable),
                extractFormatsForOneFile(tableName, colsFormat), content);
    }

    /**
     * runs import for several tables
     *
     * @param positionOfColsAllTable positions of columns for import into tables. Key is columnName, value is positin in array. Key could be in form of "filename_colName"
     * @param colsFormat             is HashMap of SQLFormaters for each column, key is columnName
     * @param fileContents           HashMap of Arraylists. One ArrayLIst for each file. Arraylist contains table data of the file. first key is fileName
     * @param prefix                 is prefix of fillename used for table. E.g if prefix is "gtfs", fileName is table.txt, result is table name = gtfs.gtfs_table.
     */
    public void runSqlQueriesForAllTables(HashMap<String, Integer> positionOfColsAllTable,
            HashMap<String, SqlFormater> colsFormat, HashMap<String, ArrayList<String[]>> fileContents, String prefix) {
        for (String fileName : fileContents.keySet()) {
            runSqlQueriesForOneTable(getTableName(prefix, fileName), extractPositionsForOneFile(fileName, positionOfColsAllTable),
                    extractFormatsForOneFile(fileName, colsFormat), fileContents.get(fileName));
        }
    }

    /**
     * extract table data from hashmap for ONE file/table
     *
     * @param hashForAllFiles input hashmap for all files, key has to be in form file_column
     * @param file            file/table to extract
     */
    public HashMap<String, Integer> extractPositionsForOneFile(String file, HashMap<String, Integer> hashForAllFiles) {
        HashMap<String, Integer> oneFileData = new HashMap<String, Integer>();
        for (String key : hashForAllFiles.keySet()) {
            if (key.startsWith(file)) {
                oneFileData.put(removeFileName(key), hashForAllFiles.get(key));
            }
        }
        return oneFileData;
    }

    /**
     * extract table data from hashmap for ONE file/table. See extractPositionsForOneFile above
     *
     * @param hashForAllFiles input hashmap for all files, key has to be in form file_column
     * @param file            file/table to extract
     */
    public HashMap<String, SqlFormater> extractFormatsForOneFile(String file, HashMap<String, SqlFormater> hashForAllFiles) {
        HashMap<String, SqlFormater> oneFileData = new HashMap<String, SqlFormater>();
        for (String key : hashForAllFiles.keySet()) {
            if (key.startsWith(file)) {
                oneFileData.put(removeFileName(key), hashForAllFiles.get(key));
            }
        }
        return oneFileData;
    }

    /**
     * read file inside zip
     *
     * @param zipFile          input path of zip file
     * @param fileNameWithPath input path of file including file name
     * @param encoding         input encoding of input text file
     * @return ArrayList of String[]. Each cell is row of table, String are columns splitted by ",", null if unable to read it
     */
    public ArrayList readInnerFile(String zipFile, String fileNameWithPath, String encoding) {
        try {
            ZipFile zf = new ZipFile(zipFile);
            ZipEntry entry = zf.getEntry(fileNameWithPath);
            InputStream inputStream = zf.getInputStream(entry);
            InputStreamReader inputReader = new InputStreamReader(inputStream, encoding);
            CSVReader reader = new CSVReader(inputReader);

            ArrayList entries = (ArrayList) reader.readAll();

            inputStream.close();
            zf.close();
            return entries;
        } catch (IOException ex) {
            log.error("Could not read inner file :" + fileNameWithPath, ex);
            return null;
        }
    }

    /**
     * Checks zip file for all requied files.
     *
     * @param listOfReqFiles       list of files wanted in zip, which are required
     * @param listOfFilesInsideZip list of files inside zip file provided for validation
     * @return true if zipFile contains all required files.
     */
    public boolean containsAllRequiredFiles(List<String> listOfReqFiles, ArrayList<String> listOfFilesInsideZip) {
        for (String requiredFile : listOfReqFiles) {
            if (!listOfFilesInsideZip.contains(requiredFile)) {
                return false;
            }
        }
        return true;
    }

    /**
     * gets paths of all .txt files, which are inside zip file.
     *
     * @param  filePath name of input zip file absolute path
     * @return HashMap of all inner files. Key is file name, value is full inner file path inclunding name, empty if unable to read the zip
     */
    public HashMap<String, String> getFilePaths(String filePath) {
        HashMap<String, String> innerFilePaths = new HashMap<String, String>();

        try (ZipFile zf = new ZipFile(filePath)) {

            Enumeration<? extends ZipEntry> zipEntries = zf.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry ze = zipEntries.nextElement();
                int lastSlash = ze.getName().lastIndexOf("/");
                String fileName = ze.getName().substring(lastSlash + 1, ze.getName().length());
                if (fileName.toLowerCase().endsWith(".txt") && !fileName.startsWith(".")) {
                    innerFilePaths.put(fileName.toLowerCase(), ze.getName());
                }
            }
            return innerFilePaths;
        } catch (IOException ex) {
            log.error("File : " + filePath + " not found", ex);
            return innerFilePaths;
        }
    }

    public void execute(String query) {
        try {
            st.execute(query);
        } catch (SQLException ex) {
            log.error("could not execute query " + query, ex);
        }
    }

    public void execute(List<String> queries) {
        for (String query : queries) {
            execute(query);
        }
    }

    public String getTableName(String prefix, String fileName) {
        return (prefix + "." + prefix + "_").concat(fileName.substring(0, fileName.lastIndexOf(".")));
    }

    /**
     * removes fileName from hash key. E.g. colLongName = table.txt_colName is changed to colName
     *
     * @param colLongName input name
     * @return string  without prefix
     */
    public String removeFileName(String colLongName) {
        int firstDot = colLongName.indexOf(".");
        int whereCut = colLongName.indexOf("_", firstDot) + 1;
        return colLongName.substring(whereCut);
    }
}
