/*
 * Pairs a LocalDate with an integer type so that range boundaries can be sorted.
 * CasKodyToExtDateList uses type +1 for a range start and -1 for a range end. Both fields can be
 * changed through setters.
 */
package cz.ixroza.timetabledataconvertor.tools;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

public class ExtDate implements Comparable<ExtDate> {

    private int type;
    private LocalDate date;
    private Calendar cal = Calendar.getInstance();

    public ExtDate(int type, LocalDate date) {
        this.type = type;
        this.date = date;
    }

    public ExtDate(int type, Date date) {
        this.type = type;
        // Converts the Date through this instance's own Calendar. Calendar months start at 0, so 1
        // is added to the month.
        cal.setTime(date);
        this.date = new LocalDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
    }

    /**
     * Orders by date first, then by type ascending, so on the same day type -1 sorts before type
     * 1.
     */
    @Override
    public int compareTo(ExtDate tPoint) {
        if (date.isBefore(tPoint.getDate())) {
            return -1;
        } else if (date.isEqual(tPoint.getDate())) {
            return Integer.compare(type, tPoint.getType());
        }
        return 1;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ExtDate{" + "type=" + type + ", date=" + date + '}';
    }

}
