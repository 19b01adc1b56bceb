/*
 * Converts yyyyMMdd through GTFSDate, except that an empty string yields '' rather than null.
 */
package cz.ixroza.timetabledataconvertor.sqlformater;

public class GTFSReqDate implements SqlFormater {

    @Override
    public String format(String s) {
        if (s.equals("")) {
            return "''";
        } else {
            return new GTFSDate().format(s);
        }
    }

}
