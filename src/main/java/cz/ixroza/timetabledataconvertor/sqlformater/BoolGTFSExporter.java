package cz.ixroza.timetabledataconvertor.sqlformater;

/**
 *
 * Class used to favtorize Bools in CSV files to ints suitable for GTFS (1 == true) and (0 == false)
 * 
 */

public class BoolGTFSExporter implements SqlFormater {

    private final static String TRUE_AS_VALUE = "1";
    private final static String FALSE_AS_VALUE = "0";

    @Override
    public String format(String s) {
        return Boolean.valueOf(s) ? TRUE_AS_VALUE : FALSE_AS_VALUE;
    }

}
