/*
 * Turns a count of seconds, given as text, into an HH:MM:SS string. format parses the text with
 * Integer.valueOf, which throws NumberFormatException on non-numeric input, and
 * timeFromSecondToGTFSFormat splits the count and zero-pads each part.
 */
package cz.ixroza.timetabledataconvertor.sqlformater;

/**
 *
 * Class for producing time in GTFS format
 */

public class GTFSTimeExporter implements SqlFormater {

    @Override
    public String format(String s) {
        return timeFromSecondToGTFSFormat(Integer.valueOf(s));
    }
    
    public String leadZeros(int number, int padding)
    {
        return String.format("%0" + padding + "d", number);
    }    
    
    public String timeFromSecondToGTFSFormat(int timeInSeconds)
    {
        // Example: 90061 gives hours 25, minutes 1 and seconds 1, so the result is 25:01:01. Hours
        // past 23 are not wrapped, and from 100 on they take more than two digits, because %02d
        // only sets a minimum width.
        final int hours   = timeInSeconds / 3600;
        final int minutes = (timeInSeconds % 3600) / 60;
        final int seconds = timeInSeconds % 60;
     
        return leadZeros(hours, 2)+":"+leadZeros(minutes, 2)+":"+leadZeros(seconds, 2);
    }
    
    
}
