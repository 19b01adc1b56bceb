package cz.ixroza.timetabledataconvertor.sqlformater;

public class GTFSDate implements SqlFormater {

    @Override
    public String format(String s) {
        // s is yyyyMMdd, the result is the quoted date 'yyyy-MM-dd'
        if (s.equals("")) {
            return "null";
        } else {
            return "'".concat(s.substring(0, 4)).concat("-").concat(s.substring(4, 6)).concat("-").concat(s.substring(6)).concat("'");
        }
    }

}
