package cz.ixroza.timetabledataconvertor.sqlformater;

/**
 *
 * StringToReqString produces String which is ALWAYS inside "'" "'" and if
 * string is equal to null or is empty '' is produced
 * 
 */

public class StringToReqString implements SqlFormater {

    public StringToReqString() {
    }

    @Override
    public String format(String oldValue) {
        if (oldValue.equals("null") || oldValue.equals("")) {
            return "''";
        } else {
            return "'" + oldValue.replace("'", "''") + "'";
        }
    }
}
