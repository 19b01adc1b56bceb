package cz.ixroza.timetabledataconvertor.sqlformater;

public class NumberBoolean implements SqlFormater {

    @Override
    public String format(String s) {
        if (s.equals("")) {
            return "null";
        } else {
            // Integer.valueOf throws NumberFormatException for text that is not a whole number.
            // Empty text gives null instead.
            return Integer.valueOf(s) == 1 ? "TRUE" : "FALSE";
        }
    }

}
