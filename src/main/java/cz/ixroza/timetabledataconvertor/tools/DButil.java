package cz.ixroza.timetabledataconvertor.tools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class DButil {

    private Connection c;
    private static final Logger log = Logger.getLogger(DButil.class);

    public DButil(Connection c) {
        this.c = c;
    }

    /**
     * Method return names of cols which are not empty and need to be inserted
     * into db
     *
     * @param tableName name of table without schema
     * @return lower case names of the not empty columns, null if unable to get them
     */
    public ArrayList<String> getNotEmptyColsNames(String tableName) {
        try (Statement st = c.createStatement()) {
            // get an array of all the cols
            String query = "select * FROM " + tableName;
            ResultSet rs = st.executeQuery(query);
            ResultSetMetaData rsmd = rs.getMetaData();
            int numberOfCols = rsmd.getColumnCount();
            ArrayList<String> cols = new ArrayList<>();
            for (int i = 1; i < numberOfCols + 1; i++) {
                cols.add(rsmd.getColumnName(i).toLowerCase());
            }
            
            // create an array of col names which are not empty
            ArrayList<String> validatedCols = new ArrayList<>();
            
            for (int i = 0; i < cols.size(); i++) {
                if (!isEmptyCol(tableName, cols.get(i))) {
                    validatedCols.add(cols.get(i));
                }
            }
            return validatedCols;
        } catch (SQLException ex) {
            log.error("could not get not empty colum names", ex);
        }
        return null;
    }

    /**
     * This method is checking if the col in the table is empty.
     *
     * @param tableName name of table in which the column is located
     * @param colName name of the column for check
     * @return true if the column is empty, and false if the column is NOT empty
     */
    public boolean isEmptyCol(String tableName, String colName) {
        try (Statement st = c.createStatement()) {
            String query = "select COUNT(*) FROM " + tableName + " WHERE " + colName + " IS NOT NULL";
            ResultSet rs = st.executeQuery(query);
            rs.next();
            int pocetNotNullRadku = rs.getInt(1);
            if (pocetNotNullRadku != 0) {
                return false;
            } else {
                return true;
            }
        } catch (SQLException ex) {
            log.error("could not check whether column " + colName + " in table " + tableName + " is empty");
            return false;
        }
    }

    /**
     * Method returns the name of the db table: the table lies in the schema
     * named by prefix and has the name of the file minus file type, prefixed
     * with the schema name
     *
     * @param prefix scheme name
     * @param fileName name of file without schema
     * @return name of the DB table where fileName should be stored
     */
    public String getTableName(String prefix, String fileName) {
        return (prefix + "." + prefix + "_").concat(fileName.substring(0, fileName.lastIndexOf(".")));
    }

    /**
     * USe for counting the number of rows into files
     *
     * @param prefix scheme name
     * @param file file name withoup scheme
     * @return number of row in the giveng file, -1 if unable to do that
     */
    public int numberOfRows(String prefix, String file) {
        String tableName = getTableName(prefix, file);
        try (Statement st = c.createStatement()) {
            String query = "SELECT COUNT(*) from " + tableName;
            ResultSet rs = st.executeQuery(query);
            rs.next();
            return rs.getInt(1);
        } catch (SQLException ex) {
            log.error("could not count the rows for file" + file, ex);
            return -1;
        }
    }
}
