/*
 * Passes numeric text through unchanged, but maps empty or "null" text to the SQL null keyword.
 */
package cz.ixroza.timetabledataconvertor.sqlformater;

public class NumImp implements SqlFormater {

    @Override
    public String format(String s) {
        if (s.equals("") || s.equals("null")) {
            return "null";
        } else {
            return s;
        }
    }

}
