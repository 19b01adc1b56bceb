/*
 * Maps numeric text to TRUE when it equals 1 and to FALSE otherwise. Empty text also gives FALSE,
 * never null.
 */
package cz.ixroza.timetabledataconvertor.sqlformater;

public class NumberReqBoolean implements SqlFormater {

    @Override
    public String format(String s) {
        if (s.equals("")) {
            return "FALSE";
        } else {
            return Integer.valueOf(s) == 1 ? "TRUE" : "FALSE";
        }
    }

}
