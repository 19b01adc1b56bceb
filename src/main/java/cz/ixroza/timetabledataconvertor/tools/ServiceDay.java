package cz.ixroza.timetabledataconvertor.tools;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.joda.time.LocalDate;

/**
 * Representation of the row from calendar_dates.txt in GTFS format.
 * 
 */
public class ServiceDay {
    private Calendar cal = Calendar.getInstance();
    private GTFSutil gtfsUtil = new GTFSutil();
    
    private LocalDate date;
    private String service_id;
    private int exception; 

   /**
     * Creates new ServiceDay object with LocalDate variable.
     * 
     * @param service_id GTFS service_id variable (as String)
     * @param date Date represented as LocalDate
     * @param exception GTFS exception type, 1 means the date will be served
     */
    public ServiceDay(String service_id, LocalDate date, int exception) {
        this.date = date;
        this.service_id = service_id;
        this.exception = exception;
    }
    
   /**
     * Creates new ServiceDay object with usual Date variable.
     * 
     * @param service_id GTFS service_id variable (as String)
     * @param date Date represented as java.util.Date
     * @param exception GTFS exception type, 1 means the date will be served
     */
    public ServiceDay(String service_id, Date date, int exception) {
        cal.setTime(date);
        this.date = new LocalDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

        this.service_id = service_id;
        this.exception = exception;
    }

   /**
     * Two ServiceDay objects are equal iff service_id and date are the same.
     * 
     * @return boolen value if this == other
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ServiceDay other = (ServiceDay) obj;
        if (!Objects.equals(this.date, other.date)) {
            return false;
        }
        if (!Objects.equals(this.service_id, other.service_id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + Objects.hashCode(this.date);
        hash = 89 * hash + Objects.hashCode(this.service_id);
        return hash;
    }
    
   /**
     * Returns String[] for CSV export. This can be used as an element of CSV 
     * list.
     * 
     * @return String[] that represents the ServiceDay object for the CSV export
     */
    public String[] toCSV() {
        String[] arrayVal = new String[3];

        arrayVal[0] = service_id;
        arrayVal[1] = gtfsUtil.localDateToGTFSString(date);
        arrayVal[2] = String.valueOf(exception);

        return arrayVal;
    }

    /**
     * 
     * @return (DAY) date as LocalDate
     */
    public LocalDate getDate() {
        return date;
    }

   /**
     * 
     * @return exception type, 1 means the date will be served
     */
    public int getException() {
        return exception;
    }
   
   /**
    * 
    * @return service_id (GTFS ID)
    */
    public String getService_id() {
        return service_id;
    }
}
