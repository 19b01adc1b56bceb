package cz.ixroza.timetabledataconvertor.sqlformater;

/**
 *
 * Interface SqlFormater should be implemnted by every class which is
 * responsible for modyfying a string into format suitable for SQL insertion
 * 
 */

public interface SqlFormater {

    /**
     * Format the string for SQL.
     *
     * @param s String to be formated
     * @return Formated string
     */
    public String format(String s);
    
}
