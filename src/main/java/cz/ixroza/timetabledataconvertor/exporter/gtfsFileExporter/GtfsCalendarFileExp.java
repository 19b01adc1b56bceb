/*
 * Reads every calendar and calendar_dates row under the schema prefix, groups the calendar rows by
 * service_id and writes one of them per service to calendar.txt, turning the service's other rows
 * into single days. Those days are appended after the calendar_dates rows in one insertion-ordered
 * set. That set becomes calendar_dates.txt only when it is not empty, and it is written before
 * calendar.txt. The returned File is calendar.txt; on an SQLException nothing is written and null
 * is returned.
 */
package cz.ixroza.timetabledataconvertor.exporter.gtfsFileExporter;

import cz.ixroza.timetabledataconvertor.exporter.FileExp;
import cz.ixroza.timetabledataconvertor.tools.MyCSVWriter;
import cz.ixroza.timetabledataconvertor.tools.ServiceDay;
import cz.ixroza.timetabledataconvertor.tools.TTService;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.apache.log4j.Logger;

/**
 * calendar.txt export with one row per service_id. The longest calendar row of a service is its
 * calendar.txt row, the days of its other rows go with the calendar_dates rows to calendar_dates.txt
 */
public class GtfsCalendarFileExp implements FileExp {

    private Connection c;
    private MyCSVWriter myCsvWriter;
    private final String dbschemaAndTablePrefix;
    private static final String[] CALENDAR_HEADER = {"service_id", "monday", "tuesday", "wednesday", "thursday",
        "friday", "saturday", "sunday", "start_date", "end_date"};
    private static final String[] CALENDAR_DATES_HEADER = {"service_id", "date", "exception_type"};
    private static final Logger log = Logger.getLogger(GtfsCalendarFileExp.class);

    public GtfsCalendarFileExp(String dbschemaAndTablePrefix, Connection c, MyCSVWriter myCsvWriter) {
        this.dbschemaAndTablePrefix = dbschemaAndTablePrefix;
        this.c = c;
        this.myCsvWriter = myCsvWriter;
    }

    @Override
    public File exportTable(Path tmp, String fileName) {
        //key is service_id, value are all its calendar rows
        LinkedHashMap<String, ArrayList<TTService>> services = new LinkedHashMap<>();
        //calendar_dates rows go first, so they win over the days of the calendar rows
        LinkedHashSet<ServiceDay> serviceDays = new LinkedHashSet<>();
        // Both queries share this Statement, and under JDBC rules running the second one closes
        // the first ResultSet, so the calendar rows must be fully read before calendar_dates is
        // queried.
        try (Statement st = c.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT * FROM " + dbschemaAndTablePrefix + "calendar");
            while (rs.next()) {
                String serviceId = rs.getString("service_id");
                // The LinkedHashMap keeps service_ids in order of first appearance, so
                // calendar.txt rows follow the order the query returns them; the query has no
                // ORDER BY.
                services.computeIfAbsent(serviceId, k -> new ArrayList<>()).add(new TTService(serviceId,
                        rs.getDate("start_date"), rs.getDate("end_date"), rs.getBoolean("monday"),
                        rs.getBoolean("tuesday"), rs.getBoolean("wednesday"), rs.getBoolean("thursday"),
                        rs.getBoolean("friday"), rs.getBoolean("saturday"), rs.getBoolean("sunday")));
            }
            rs = st.executeQuery("SELECT * FROM " + dbschemaAndTablePrefix + "calendar_dates");
            while (rs.next()) {
                serviceDays.add(new ServiceDay(rs.getString("service_id"), rs.getDate("date"), rs.getInt("exception_type")));
            }
        } catch (SQLException ex) {
            log.error("could not export into file " + fileName, ex);
            return null;
        }

        ArrayList<String[]> calendar = new ArrayList<>();
        calendar.add(CALENDAR_HEADER);
        for (ArrayList<TTService> serviceRows : services.values()) {
            //the longest row is the first one
            Collections.sort(serviceRows);
            // Which row is kept rests on TTService's natural order; index 0 after sorting is the
            // one written to calendar.txt.
            calendar.add(serviceRows.get(0).toGTFSCSV());
            // Rows from index 1 on are expanded into days, so a service with one row adds nothing.
            // An entry equal to one already in the set is not added again, so earlier entries keep
            // their place and values.
            for (int i = 1; i < serviceRows.size(); i++) {
                serviceDays.addAll(serviceRows.get(i).getServiceDays());
            }
        }
        if (!serviceDays.isEmpty()) {
            ArrayList<String[]> calendarDates = new ArrayList<>();
            calendarDates.add(CALENDAR_DATES_HEADER);
            for (ServiceDay serviceDay : serviceDays) {
                calendarDates.add(serviceDay.toCSV());
            }
            // The name calendar_dates.txt is fixed whatever fileName is, and the File returned by
            // this write is not passed on.
            myCsvWriter.write(calendarDates, tmp, "calendar_dates.txt");
        }
        return myCsvWriter.write(calendar, tmp, fileName);
    }
}
