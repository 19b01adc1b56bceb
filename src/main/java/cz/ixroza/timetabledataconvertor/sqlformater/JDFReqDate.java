/*
 * Turns ddMMyyyy text into the quoted SQL date 'yyyy-MM-dd'. Empty or "null" input gives the empty
 * quoted string '' instead of SQL null.
 */
package cz.ixroza.timetabledataconvertor.sqlformater;

public class JDFReqDate implements SqlFormater {

    @Override
    public String format(String s) {
        if (s.equals("null") || s.equals("")) {
            return "''";
        } else {
            // Takes the year from index 4 on, the month from 2 to 4 and the day from 0 to 2.
            String date = s.substring(4).concat("-").concat(s.substring(2, 4)).concat("-").concat(s.substring(0, 2));
            return "'".concat(date.replace("'", "''")).concat("'");
        }
    }

}
