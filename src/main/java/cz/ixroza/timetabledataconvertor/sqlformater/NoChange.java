package cz.ixroza.timetabledataconvertor.sqlformater;

/**
 *
 * Class NoChange inserts the sting to db without any change. Use only with changeless strings
 * 
 */

public class NoChange implements SqlFormater {

    @Override
    public String format(String s) {
        return s;
    }
}
