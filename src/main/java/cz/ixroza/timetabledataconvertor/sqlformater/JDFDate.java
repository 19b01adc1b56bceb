package cz.ixroza.timetabledataconvertor.sqlformater;

public class JDFDate implements SqlFormater {

    @Override
    public String format(String s) {
        // s is ddMMyyyy, the result is the quoted date 'yyyy-MM-dd'
        if (s.equals("null") || s.equals("")) {
            return "null";
        } else {
            String date = s.substring(4).concat("-").concat(s.substring(2, 4)).concat("-").concat(s.substring(0, 2));
            return "'".concat(date.replace("'", "''")).concat("'");
        }
    }

}
