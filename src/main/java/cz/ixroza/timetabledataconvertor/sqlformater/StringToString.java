package cz.ixroza.timetabledataconvertor.sqlformater;

/**
 *
 * StringToString is class sutable for using on text columns.
 * In case of changin the type of our column this class does not guarantee
 * proper behavior.
 * 
 */

public class StringToString implements SqlFormater {

    public StringToString() {
    }

    @Override
    public String format(String oldValue) {
        if (oldValue.equals("null") || oldValue.equals("")) {
            return "null";
        } else {
            return "'" + oldValue.replace("'", "''") + "'";
        }
    }
}
