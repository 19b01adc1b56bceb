/*
 * Turns time-code rows from a ResultSet into a sorted list of ExtDate boundaries for the timetable
 * period, where each range is a start (+1) followed by an end (-1). convertCasKodtoExtDate stores
 * the timetable start and end in fields, clips each row's range to them, and files the range as
 * positive (types 1 and 5 to 8) or negative (type 4). evaluate then removes the negative days from
 * the positive ranges and merges the result. getValidDate, getValidDates and convertNegatives read
 * the bounds that convertCasKodtoExtDate stored. The Calendar is shared instance state.
 */
package cz.ixroza.timetabledataconvertor.tools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class CasKodyToExtDateList {

    /**
     * One Calendar is reused for every Date-to-LocalDate conversion. Calendar months count from 0,
     * so each conversion adds 1 to the month.
     */
    private Calendar cal = Calendar.getInstance();
    private LocalDate ttEndLocDate;
    private LocalDate ttStartLocDate;
    /**
     * Holds the clipped range of the current row: two elements [start, end], or a one-element
     * array when the row misses the timetable.
     */
    private LocalDate[] validDates;

    /**
     * optimize adds each boundary's type to a running level: a start raises it by 1 and an end
     * lowers it by 1. SUDE and LICHE are the parities of the ISO week number (even 0, odd 1),
     * which sudeLicheTydnyFromTo matches.
     */
    private static final int TRIP_STARTS = 1, TRIP_ENDS = -1, SUDE = 0, LICHE = 1;
    private static final Logger log = Logger.getLogger(CasKodyToExtDateList.class);

    public ArrayList<ExtDate> convertCasKodtoExtDate(ResultSet rs, Date ttStartDate, Date ttEndDate) {
        cal.setTime(ttEndDate);
        ttEndLocDate = new LocalDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
        cal.setTime(ttStartDate);
        ttStartLocDate = new LocalDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

        ArrayList<ExtDate> positivExtDates = new ArrayList<>();
        ArrayList<ExtDate> negativExtDates = new ArrayList<>();

        try {
            while (rs.next()) {
                int typCasKodu = rs.getInt("typ_casoveho_kodu");
                if (typCasKodu == 5 || typCasKodu == 6) // these types span the whole timetable validity
                {
                    validDates = new LocalDate[2];
                    validDates[0] = ttStartLocDate;
                    validDates[1] = ttEndLocDate;
                } else {
                    // Other types use the row's own datum_od and datum_do, clipped to the
                    // timetable.
                    validDates = getValidDates(rs.getDate("datum_od"), rs.getDate("datum_do"));
                }
                // Any length other than 2 means the row misses the timetable, so the row adds
                // nothing. Types not named in the switch are skipped as well.
                if (validDates.length == 2) {
                    switch (typCasKodu) {
                        case 1:
                            positivExtDates.addAll(simple(validDates));
                            break;

                        case 4:
                            negativExtDates.addAll(simple(validDates));
                            break;

                        case 5:
                        case 7:
                            positivExtDates.addAll(sudeLicheTydnyFromTo(validDates, LICHE));
                            break;

                        case 6:
                        case 8:
                            positivExtDates.addAll(sudeLicheTydnyFromTo(validDates, SUDE));
                            break;
                    }
                }
            }
        } catch (SQLException ex) {
            log.error("could not convert casoveKody", ex);
            // A read failure returns null instead of a partial list, so callers must check for
            // null.
            return null;
        }
        return evaluate(positivExtDates, negativExtDates);
    }

    /**
     * Builds one start/end pair for each week in validDates whose ISO week number has the given
     * parity. The first week may be partial and runs from the start day to its Sunday. Later weeks
     * run Monday to Sunday, and the last one is cut at the range end. Example: a matching range
     * that starts on a Wednesday (dayOfWeek 3) first gets the pair Wednesday to Wednesday plus 4
     * days, and the loop then resumes 5 days later, on Monday.
     */
    private ArrayList<ExtDate> sudeLicheTydnyFromTo(LocalDate[] validDates, int type) {

        ArrayList<ExtDate> listOfExtDate = new ArrayList<>();
        LocalDate startingLocDate = validDates[0];
        LocalDate endingLocDate = validDates[1];
        int weekOfYear = startingLocDate.getWeekOfWeekyear();
        int dayOfWeek = startingLocDate.getDayOfWeek();

        if (weekOfYear % 2 == type) {
            listOfExtDate.add(new ExtDate(TRIP_STARTS, startingLocDate));
            LocalDate weekEnd = startingLocDate.plusDays(7 - dayOfWeek);
            listOfExtDate.add(new ExtDate(TRIP_ENDS, weekEnd.isAfter(endingLocDate) ? endingLocDate : weekEnd));
        }
        // Joda numbers Monday 1 to Sunday 7, so adding 7 - dayOfWeek + 1 days always lands on the
        // next Monday. For a Monday start that is 7 days later.
        LocalDate nextStartDay = startingLocDate.plusDays(7 - dayOfWeek + 1);

        // week by week, as a year of 53 weeks ends with an odd week followed by the odd week 1
        while (nextStartDay.isBefore(endingLocDate) || nextStartDay.isEqual(endingLocDate)) {
            if (nextStartDay.getWeekOfWeekyear() % 2 == type) {
                LocalDate weekEnd = nextStartDay.plusDays(6);
                // The week end is first cut to the range end, and getValidDates then clips the
                // pair to the timetable as well.
                LocalDate[] validWeeks = getValidDates(nextStartDay, weekEnd.isAfter(endingLocDate) ? endingLocDate : weekEnd);
                listOfExtDate.add(new ExtDate(TRIP_STARTS, validWeeks[0]));
                listOfExtDate.add(new ExtDate(TRIP_ENDS, validWeeks[1]));
            }
            nextStartDay = nextStartDay.plusDays(7);
        }

        return listOfExtDate;
    }

    private ArrayList<ExtDate> simple(LocalDate[] validDates) {
        ArrayList<ExtDate> listOfExtDate = new ArrayList<>();

        listOfExtDate.add(new ExtDate(TRIP_STARTS, validDates[0]));
        listOfExtDate.add(new ExtDate(TRIP_ENDS, validDates[1]));

        return listOfExtDate;
    }

    /**
     * Converts both Dates to LocalDate through the shared Calendar, then clips them to the
     * timetable.
     */
    private LocalDate[] getValidDates(Date startDate, Date endDate) {
        cal.setTime(endDate);
        LocalDate endLoc = new LocalDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
        cal.setTime(startDate);
        LocalDate startLoc = new LocalDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
        return getValidDates(startLoc, endLoc);
    }

    /**
     * Clamps one date into [ttStartLocDate, ttEndLocDate]. convertNegatives uses it so that a
     * shifted boundary stays inside the timetable.
     */
    private LocalDate getValidDate(LocalDate date) {
        if (date.isBefore(ttStartLocDate)) {
            return ttStartLocDate;
        }
        if (date.isAfter(ttEndLocDate)) {
            return ttEndLocDate;
        }
        return date;
    }

    /**
     * Intersects [startLoc, endLoc] with the timetable. It requires start <= end, end >= timetable
     * start and start <= timetable end, then takes the later of the two starts and the earlier of
     * the two ends. Example: with timetable days 10 to 20, input 5 to 12 gives [10, 12], and input
     * 21 to 25 fails the last test.
     */
    private LocalDate[] getValidDates(LocalDate startLoc, LocalDate endLoc) {
        LocalDate[] validDatesImp = new LocalDate[2];
        boolean solution = false;
        if (((startLoc.isBefore(endLoc) || startLoc.isEqual(endLoc)) // start isBefore or is equal to end
                && (endLoc.isAfter(ttStartLocDate) || endLoc.isEqual(ttStartLocDate))) // end is after of is equal to starts
                && // intersection
                (startLoc.isBefore(ttEndLocDate) || startLoc.isEqual(ttEndLocDate))) // start is before or is equal to end of timetable
        {
            solution = true;
            if (startLoc.isBefore(ttStartLocDate)) {
                validDatesImp[0] = ttStartLocDate;
            } else {
                validDatesImp[0] = startLoc;
            }

            if (endLoc.isAfter(ttEndLocDate)) {
                validDatesImp[1] = ttEndLocDate;
            } else {
                validDatesImp[1] = endLoc;
            }
        }

        if (solution) {
            return validDatesImp;
        } else {
            // The one-element array holds null and means "no overlap". Callers test for length ==
            // 2 rather than for null.
            return new LocalDate[1];
        }

    }

    /**
     * Removes negative days from the positive ranges. Each negative range is flipped into an end
     * on the day before and a start on the day after, and optimize then merges all boundaries.
     * Example: positive 1 to 30 and negative 10 to 12 give start 1, end 9, start 13, end 30, which
     * stays as the ranges 1 to 9 and 13 to 30.
     */
    private ArrayList<ExtDate> evaluate(ArrayList<ExtDate> positivExtDates, ArrayList<ExtDate> negativExtDates) {
        // last list
        ArrayList<ExtDate> evaluatedList = new ArrayList<>();
        // if no positive date is in the list the whole tts should be positive
        if (positivExtDates.isEmpty()) {
            // With no positive range at all, the whole timetable counts as running.
            positivExtDates.add(new ExtDate(TRIP_STARTS, ttStartLocDate));
            positivExtDates.add(new ExtDate(TRIP_ENDS, ttEndLocDate));
        }
        evaluatedList.addAll(optimize(positivExtDates));
        // first optimize negative extdates and then convert them
        evaluatedList.addAll(convertNegatives(optimize(negativExtDates)));
        // at the end optimize union of those two lists into mimimum representation
        return optimize(evaluatedList);

    }

    /**
     * Sorts the argument in place with ExtDate.compareTo, which orders by date and, on the same
     * date, puts an end before a start. It removes boundaries from the argument, then returns a
     * new list holding only the outer boundaries of the merged ranges.
     */
    public ArrayList<ExtDate> optimize(ArrayList<ExtDate> list) {
        // sort the list, then glue together ranges where one ends the day before the next one starts
        Collections.sort(list);
        int sizeOfList = list.size();

        // An end followed directly by a start on the next day joins two touching ranges, so both
        // boundaries are removed. Example: start 1, end 5, start 6, end 9 becomes start 1, end 9.
        for (int index = 0; index < sizeOfList - 1; index++) {
            if (list.get(index).getDate().plusDays(1).equals(list.get(index + 1).getDate())) {
                if (list.get(index).getType() == TRIP_ENDS && list.get(index + 1).getType() == TRIP_STARTS) {
                    list.remove(index + 1);
                    list.remove(index);
                    // Stepping back one means the loop's increment re-checks the same position,
                    // which now holds the element that followed the removed pair.
                    index -= 1;
                    sizeOfList -= 2;
                }
            }
        }

        ArrayList<ExtDate> optimizedList = new ArrayList<>();

        // level counts how many ranges cover the current boundary. A start is emitted when level
        // reaches 1 while idle, and an end when level drops below 1, so overlapping ranges unite.
        // Example: start 1, start 3, end 5, end 8 gives levels 1, 2, 1, 0 and the output start 1,
        // end 8.
        int level = 0;
        int minLevel = 1;
        boolean transporting = false;
        for (int i = 0; i < list.size(); i++) {
            level += list.get(i).getType();
            if (transporting) {
                if (level < minLevel) {
                    optimizedList.add(list.get(i));
                    transporting = false;
                }
            } else // not transporting
            {
                if (level == minLevel) {
                    optimizedList.add(list.get(i));
                    transporting = true;
                }
            }
        }
        return optimizedList;
    }

    /**
     * Turns each negative boundary into the opposite boundary one day outside it: a start becomes
     * an end on the previous day, and an end becomes a start on the next day. Both results are
     * clamped to the timetable.
     */
    public ArrayList<ExtDate> convertNegatives(ArrayList<ExtDate> list) {
        ArrayList<ExtDate> converted = new ArrayList<>();
        for (ExtDate extDate : list) {
            if (extDate.getType() == TRIP_STARTS) {
                converted.add(new ExtDate(TRIP_ENDS, getValidDate(extDate.getDate().minusDays(1))));
            } else {
                converted.add(new ExtDate(TRIP_STARTS, getValidDate(extDate.getDate().plusDays(1))));
            }
        }
        return converted;
    }

}
