/*
 * Expands GTFS frequency-based trips into explicit stop times. runConvert reads every
 * gtfs.gtfs_frequencies row and lists the departure times from start_time to end_time, stepping by
 * the headway. For each departure it copies the trip's stop times, shifted so the first stop
 * departs at that time while every dwell and running interval is kept. Copies go into a temporary
 * table first, because the source rows in gtfs.gtfs_stop_times are read again for every departure
 * and may only be deleted once all copies exist. The copies then replace the originals, and the
 * temporary table and the frequency rows are removed.
 */
package cz.ixroza.timetabledataconvertor.convertor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class GTFSFrequenciesConvertor implements Convertor
{

    private static final Logger LOGGER = Logger.getLogger(GTFSFrequenciesConvertor.class);
    // HH:MM:SS as a duration since midnight, so that hours past 23 (trips after midnight) stay
    private static final PeriodFormatter formatter = new PeriodFormatterBuilder().printZeroAlways().minimumPrintedDigits(2)
        .appendHours().appendSeparator(":").appendMinutes().appendSeparator(":").appendSeconds().toFormatter();

    private final JdbcTemplate jdbcTemplate;

    public GTFSFrequenciesConvertor(final JdbcTemplate jdbcTemplate)
    {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public void runConvert()
    {

            // Same columns as gtfs.gtfs_stop_times; the final INSERT ... SELECT * copies by
            // position, so the column order has to match that table.
            jdbcTemplate.execute("CREATE TABLE gtfs.gtfs_stop_times_tmp(" +
                "trip_id text NOT NULL," +
                "arrival_time character varying(8) NOT NULL," +
                "departure_time character varying(8) NOT NULL," +
                "stop_id text NOT NULL," +
                "stop_sequence integer NOT NULL," +
                "stop_headsign text," +
                "pickup_type smallint," +
                "drop_off_type smallint," +
                "shape_dist_traveled numeric(10,3)" +
                ")");

            // Rows whose start or end time does not parse map to null and are dropped here, so
            // such frequencies are neither expanded nor have their trip's stop times deleted.
            List<Frequency> frequencies = removeNull(jdbcTemplate.query("SELECT * FROM gtfs.gtfs_frequencies",
                new FrequenciesRowMapper()));

            for (Frequency frequency : frequencies)
            {
                List<Long> departureTimes = new ArrayList<>();

                // Both ends are inclusive: start 06:00, end 07:00 and a 1200 s headway give 06:00,
                // 06:20, 06:40 and 07:00.
                for (long time = frequency.startTime.getMillis(); time <= frequency.endTime.getMillis(); time += frequency.iterTimeInMillis)
                {
                    departureTimes.add(time);
                }

                for (Long departureTime : departureTimes)
                {
                    // Reset per departure; -1 lies below any non-negative stop sequence, so the
                    // first row passes both checks.
                    int previousStopSequence = -1;

                    // Both start at the generated departure; the first stop moves arrival back by
                    // its dwell, and later stops advance from departure.
                    long arrival = departureTime;
                    long departure = departureTime;

                    DateTime previousDepartureTime = null;

                    // Re-read for every departure; this still sees only the original rows because
                    // copies go into the temporary table, and stops whose times do not parse were
                    // mapped to null and are left out.
                    List<StopTime> stopTimes = removeNull(jdbcTemplate.query(
                        "SELECT * FROM  gtfs.gtfs_stop_times WHERE trip_id = ? ORDER BY  stop_sequence ASC",
                        convert(frequency.tripId),
                        new StopTimeRowMapper()));

                    for (StopTime stopTime : stopTimes)
                    {
                        // A repeated sequence number is skipped, keeping the first row read for
                        // that position.
                        if (previousStopSequence == stopTime.stopSequence)
                        {
                            LOGGER.info("Stop time contains multiple trips");
                            continue;
                        }

                        // A sequence lower than the previous one ends the copy of this trip for
                        // this departure.
                        if (previousStopSequence > stopTime.stopSequence)
                        {
                            break;
                        }

                        if (previousDepartureTime != null)
                        {
                            // Adds the source running time from the previous stop's departure to
                            // this arrival, then this stop's dwell. Example: departing 10:00 from
                            // a first stop whose source departure is 08:02, a next stop with
                            // source 08:10/08:11 gets 10:08 and 10:09.
                            arrival = departure + stopTime.arrivalTime.getMillis() - previousDepartureTime.getMillis();
                            departure = arrival + stopTime.departureTime.getMillis() - stopTime.arrivalTime.getMillis();
                        }
                        else
                        {
                            // First stop: departure stays at the generated time and arrival is
                            // pulled back by the dwell; for example, source 08:00/08:02 with
                            // departure 10:00 gives arrival 09:58.
                            arrival -= stopTime.departureTime.getMillis() - stopTime.arrivalTime.getMillis();
                        }

                        String insertCopyQuery = "INSERT INTO gtfs.gtfs_stop_times_tmp (trip_id, arrival_time, departure_time, stop_id, stop_sequence," +
                            "stop_headsign, pickup_type,drop_off_type,shape_dist_traveled)" +
                            "VALUES (?, ?, ?, ?, ?,?, ?,?,?)";

                        // The copy keeps the source trip_id and every other column; only the two
                        // times are rewritten. A Period built from milliseconds fills only time
                        // fields, so 26 hours prints as 26:00:00.
                        jdbcTemplate.update(insertCopyQuery,
                            convert(stopTime.tripId,
                                formatter.print(new Period(arrival)),
                                formatter.print(new Period(departure)),
                                stopTime.stopId,
                                stopTime.stopSequence,
                                stopTime.stopHeadsign,
                                stopTime.pickupType,
                                stopTime.dropOffType,
                                stopTime.shapeDistTraveled));

                        // Updated only for rows actually copied, so skipped rows don't shift the
                        // next interval.
                        previousStopSequence = stopTime.stopSequence;
                        previousDepartureTime = stopTime.departureTime;
                    }

                }
            }
            // Originals are deleted before the copies are moved in; the copies share trip ids with
            // the originals and would otherwise be deleted as well.
            deleteTripsFromStopTimes(frequencies);
            jdbcTemplate.update("INSERT INTO gtfs.gtfs_stop_times SELECT * FROM gtfs.gtfs_stop_times_tmp");
            jdbcTemplate.update("DROP TABLE gtfs.gtfs_stop_times_tmp");
            // Frequencies are cleared since their trips are now listed explicitly.
            jdbcTemplate.update("DELETE FROM gtfs.gtfs_frequencies");
    }

    /**
     * List.remove(Object) drops one null per call and returns false once none is left; the list
     * passed in is changed in place and returned.
     */
    public <TResult> List<TResult> removeNull(List<TResult> results)
    {
        while (results.remove(null));
        return results;
    }

    /**
     * Deletes every original stop time of each expanded trip; a trip listed in several frequency
     * rows is deleted once per row, and the later deletes find nothing.
     */
    private void deleteTripsFromStopTimes(List<Frequency> frequencies)
    {
        for (Frequency frequency : frequencies)
        {
            jdbcTemplate.update("DELETE FROM gtfs.gtfs_stop_times WHERE trip_id = ?", convert(frequency.tripId));
        }
    }

    /**
     * One gtfs_frequencies row: window bounds as offsets from midnight, headway in milliseconds.
     */
    private static class Frequency
    {
        public final DateTime startTime;
        public final DateTime endTime;
        public final long iterTimeInMillis;
        public final String tripId;

        public Frequency(final DateTime startTime, final DateTime endTime, final long iterTimeInMillis, final String tripId)
        {
            this.startTime = startTime;
            this.endTime = endTime;
            this.iterTimeInMillis = iterTimeInMillis;
            this.tripId = tripId;
        }
    }

    private static class FrequenciesRowMapper implements RowMapper<Frequency>
    {
        @Override
        public Frequency mapRow(final ResultSet resultSet, final int rowNum) throws SQLException
        {
            DateTime startTime = null;
            DateTime endTime = null;

            try
            {
                // An hour above 23 is kept; a time that does not parse raises
                // IllegalArgumentException and the row maps to null.
                startTime = parseTime(resultSet.getString("start_time"));
                endTime = parseTime(resultSet.getString("end_time"));
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
            // Seconds become milliseconds so the headway adds directly to the millisecond offsets.
            long iterTimeInMillis = resultSet.getLong("headway_secs")*1000;
            String tripId = resultSet.getString("trip_id");

            return new Frequency(startTime, endTime, iterTimeInMillis, tripId);
        }
    }

    /**
     * One gtfs_stop_times row; the optional columns stay as raw strings since they are only
     * written back unchanged.
     */
    private static class StopTime
    {
        public final String tripId;
        public final DateTime arrivalTime;
        public final DateTime departureTime;
        public final String stopId;
        public final int stopSequence;
        public final String stopHeadsign;
        public final String pickupType;
        public final String dropOffType;
        public final String shapeDistTraveled;

        public StopTime(String tripId, DateTime arrivalTime, DateTime departureTime, String stopId, int stopSequence, String stopHeadsign, String pickupType, String dropOffType, String shapeDistTraveled)
        {
            this.tripId = tripId;
            this.arrivalTime = arrivalTime;
            this.departureTime = departureTime;
            this.stopId = stopId;
            this.stopSequence = stopSequence;
            this.stopHeadsign = stopHeadsign;
            this.pickupType = pickupType;
            this.dropOffType = dropOffType;
            this.shapeDistTraveled = shapeDistTraveled;
        }
    }

    private static class StopTimeRowMapper implements RowMapper<StopTime>
    {
        @Override
        public StopTime mapRow(final ResultSet resultSet, final int rowNum) throws SQLException
        {
            String tripId = resultSet.getString("trip_id");
            String stopId = resultSet.getString("stop_id");
            int stopSequence = resultSet.getInt("stop_sequence");

            DateTime arrivalTime = null;
            DateTime departureTime = null;

            try
            {
                // A row whose arrival or departure does not parse maps to null and is dropped by
                // removeNull, so that stop is not copied for any departure.
                arrivalTime = parseTime(resultSet.getString("arrival_time"));
                departureTime = parseTime(resultSet.getString("departure_time"));
            } catch (IllegalArgumentException e) {
                return null;
            }

            String stopHeadsign = resultSet.getString("stop_headsign");
            String pickupType = resultSet.getString("pickup_type");
            String dropOffType = resultSet.getString("drop_off_type");
            String shapeDistTraveled = resultSet.getString("shape_dist_traveled");

            return new StopTime(tripId, arrivalTime, departureTime, stopId, stopSequence, stopHeadsign, pickupType, dropOffType, shapeDistTraveled);
        }
    }

    /**
     * Reads HH:MM:SS as the time since midnight, e.g. 25:10:00 is 1:10 on the next day.
     */
    private static DateTime parseTime(String time)
    {
        // The DateTime only carries the millisecond offset; callers use getMillis and differences
        // of it, never calendar fields.
        return new DateTime(formatter.parsePeriod(time).toStandardDuration().getMillis());
    }

    /**
     * Packs varargs into the Object[] of bind values that JdbcTemplate expects.
     */
    private Object[] convert(Object ...objects)
    {
        return objects;
    }

}
