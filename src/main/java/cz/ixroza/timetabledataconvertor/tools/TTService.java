package cz.ixroza.timetabledataconvertor.tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Representation of a row in a calendar.txt GTFS file. This should represent a
 * set of service days.
 *
 */
public class TTService implements Comparable<TTService> {

    private Calendar cal = Calendar.getInstance();
    private GTFSutil gtfsUtil = new GTFSutil();
    private LocalDate startDate;
    private LocalDate endDate;
    private String service_id;
    private int length;
    private boolean[] weekDays;

    /**
     * Creates a new object with the specified parameters in
     * java.util.Date/String and boolean format and saves it to the class
     * variables. Note that every calendar.txt line represents a set of days
     * according to days of the week in the line with starting day and ending
     * day (days will be calculated in getDays method).
     *
     * @param service_id GTFS service_id
     * @param startDate first day of the service
     * @param endDate last day of the service
     * @param m served on monday
     * @param tu served on tuesday
     * @param w served on wednesday
     * @param th served on thursday
     * @param f served on friday
     * @param sa served on saturday
     * @param su served on sunday
     */
    public TTService(String service_id, Date startDate, Date endDate, boolean m, boolean tu, boolean w, boolean th, boolean f, boolean sa, boolean su) {

        this.service_id = service_id;
        cal.setTime(startDate);
        this.startDate = new LocalDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

        cal.setTime(endDate);
        this.endDate = new LocalDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

        weekDays = new boolean[7];

        weekDays[0] = m;
        weekDays[1] = tu;
        weekDays[2] = w;
        weekDays[3] = th;
        weekDays[4] = f;
        weekDays[5] = sa;
        weekDays[6] = su;

        Days d = Days.daysBetween(this.startDate, this.endDate);
        length = d.getDays() + 1;
    }

    /**
     * 
     * @return number of days from the start date to the end date (inclusive)
     */
    public int getLength() {
        return length;
    }

    /**
     * 
     * @return all days as ServiceDay objects for cal_dates.txt file
     */
    public ArrayList<ServiceDay> getServiceDays() {
        ArrayList<ServiceDay> serviceDays = new ArrayList<>();
        ArrayList<LocalDate> days = getDays();

        for (LocalDate ld : days) {
            serviceDays.add(new ServiceDay(service_id, ld, 1));
        }

        return serviceDays;
    }

    /**
     * Calculates full dates from the object's variables.
     *
     * @return all days that has this service_id
     */
    public ArrayList<LocalDate> getDays() {

        ArrayList<LocalDate> dates = new ArrayList<>();

        LocalDate myDate = startDate;

        /*
         myDate=myDate.plusDays(i),
         i=0: myDate=startDate+0 days=startDate
         i=1: myDate=startDate+1 days;=startate+1 day
         ...
         */
        int i = 0;
        while (!myDate.plusDays(i).isAfter(endDate)) {
            if (weekDays[myDate.plusDays(i).getDayOfWeek() - 1]) {
                dates.add(myDate.plusDays(i));
            }
            i++;
        }

        return dates;
    }

    /**
     * Reverse comparing order is used therefore return is (o-length) instead
     * of (length-o)
     *
     * @param o object to be compared
     * @return difference of lengths
     */
    @Override
    public int compareTo(TTService o) {
        return o.getLength() - length;
    }

    @Override
    public String toString() {
        return "TTService{" + "startDate=" + startDate + ", endDate=" + endDate + '}';
    }

    /**
     * Returns String[] for CSV export. This can be used as an element of CSV
     * list.
     *
     * @return String[] that represents the TTService object for the CSV export
     */
    public String[] toGTFSCSV() {
        String[] arrayVal = new String[10];

        arrayVal[0] = service_id;

        for (int i = 0; i < weekDays.length; i++) {
            arrayVal[i + 1] = String.valueOf(weekDays[i] ? 1 : 0);
        }
        arrayVal[8] = gtfsUtil.localDateToGTFSString(startDate);
        arrayVal[9] = gtfsUtil.localDateToGTFSString(endDate);

        return arrayVal;
    }
}
