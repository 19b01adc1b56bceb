package cz.ixroza.timetabledataconvertor.importer;

import java.util.ArrayList;

/**
 * Interface for importing data into SQL Database
 */
public interface Importer {

    /**
     * inits tables for feature timetables. should be called after DB initilization
     */
    void initSQLTables();

    /**
     * runs import queries to db. Should be called after Zip file initilization
     */
    void importTimeTable();

    /**
     * return if ZIP file has correct structure and content to import
     */
    boolean isValidZip();

    /**
     * Get stats of the zip file, as number of imported records
     */
    int getStats();

    /**
     * Load all inner files of the zip file. Should be called after initilization of ZIP file
     */
    void readFiles();

    /**
     * Return list of all tables which are used in the import. Should be called after Zip file initilization
     */
    ArrayList<String> getUsedTables();
}
