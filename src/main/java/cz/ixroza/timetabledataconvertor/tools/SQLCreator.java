package cz.ixroza.timetabledataconvertor.tools;

import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;

import java.util.Collection;
import java.util.HashMap;

public class SQLCreator {

    /**
     * Method returns insert SQL string for the given values. This version uses
     * String.concat to compose the SQL query and so does not require
     * StringBuilder.
     *
     * @param data This is the HashMap, where the pairs of columns(keys)/values
     * are stored
     * @param outputTable name of the table where we want to insert
     * @param dataTypes HashMap, where the key is the column name and value is
     * the corresponding SqlFormater. It is used to determine, if we want to
     * insert 'NULL', or 1/0 for boolean or just the value from <code>data</code>
     * @return the INSERT query
     */
    public String createInsertSql2(HashMap<String, String> data, String outputTable, HashMap<String, SqlFormater> dataTypes) {

        String query = "INSERT INTO " + outputTable + " (";
        int i = 0;
        String values = ") VALUES (";

        for (String s : data.keySet()) {

            if (i != 0) {
                query = query.concat(", ");
                values = values.concat(", ");
            }
            query = query.concat(s);
            values = values.concat(dataTypes.get(s).format(data.get(s) + ""));

            i++;
        }
        values = values.concat(")");
        return query.concat(values);
    }

    /**
     * Method returns insert SQL string for the given values
     *
     * @param data This is the HashMap, where the pairs of columns(keys)/values
     * are stored
     * @param outputTable name of the table where we want to insert
     * @param dataTypes HashMap, where the key is the column name and value is
     * the corresponding SqlFormater. It is used to determine, if we want to
     * insert 'NULL', or 1/0 for boolean or just the value from <code>data</code>
     * @return the INSERT query
     */
    public String createInsertSql(HashMap<String, String> data, String outputTable, HashMap<String, SqlFormater> dataTypes) {

        StringBuilder queryBuilder = new StringBuilder("INSERT INTO ");

        queryBuilder.append(outputTable);
        queryBuilder.append(' ');
        queryBuilder.append('(');
        int i = 0;
        StringBuilder valuesBuilder = new StringBuilder(") VALUES (");

        for (String s : data.keySet()) {

            if (i != 0) {
                queryBuilder.append(',');
                queryBuilder.append(' ');

                valuesBuilder.append(',');
                valuesBuilder.append(' ');
            }
            queryBuilder.append(s);

            valuesBuilder.append(dataTypes.get(s).format(data.get(s) + ""));

            i++;
        }
        valuesBuilder.append(')');
        queryBuilder.append(valuesBuilder.toString());

        return queryBuilder.toString();
    }

    /**
     * Method returns update SQL String for the given values *
     */
    public String createUpdateSql(HashMap<String, String> data, String outputTable, HashMap<String, String> where) {

        String query = "UPDATE " + outputTable + " SET ";
        int i = 0;
        for (String s : data.keySet()) {

            if (i != 0) {
                query = query.concat(", ");
            }
            query = query.concat(s);
            query = query.concat("=");

            query = query.concat(data.get(s));

            i++;
        }
        query = query.concat(" WHERE ");

        i = 0;
        for (String s : where.keySet()) {

            if (i != 0) {
                query = query.concat(" AND ");
            }
            query = query.concat(outputTable.concat(".").concat(s));
            query = query.concat("="
            );

            query = query.concat(where.get(s));

            i++;

        }

        return query;

    }

    /**
     * Creates the SQL SELECT query
     *
     * @param cols Collection<String> of columns we want to select
     * @param tableName name of the table
     * @return the SELECT query
     */
    public String createSelectQuery(Collection<String> cols, String tableName) {
        String query = "SELECT ";
        int i = 0;
        for (String s : cols) {
            if (i != 0) {
                query = query.concat(", ");
            }
            query = query.concat(s);

            i++;

        }
        query = query.concat(" FROM " + tableName);

        return query;

    }

}
