package cz.ixroza.timetabledataconvertor.tools;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Writes rows to CSV files with opencsv. Failures are logged and reported as a null return instead
 * of an exception.
 */
public class MyCSVWriter {

    private static final Logger log = Logger.getLogger(MyCSVWriter.class);

    /**
     * writes arraylist into the file created on the path with the fileName. If
     * append is set and the file already exists then appends
     *
     * @param values
     * @param path
     * @param fileName
     * @param append
     * @return file containing values
     */
    public File write(ArrayList<String[]> values, Path path, String fileName, boolean append) {

        Writer output = null;
        try {
            // Target is the directory plus the platform separator plus the file name, e.g. "out"
            // and "linky.csv" give "out/linky.csv" on Unix.
            String fn = path.toString().concat(File.separator).concat(fileName);
            File file = new File(fn);
            output = new BufferedWriter(new FileWriter(file, append));
            CSVWriter writer = new CSVWriter(output);
            for (String[] strings : values) {
                writer.writeNext(strings);
            }
            // Closing the CSVWriter also closes the wrapped writer. The later close calls act on
            // an already closed stream and have no further effect.
            writer.close();

            output.close();
            return file;
        } catch (IOException ex) {
            log.error("could not write into " + fileName, ex);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex) {
                // Runs on success too. A close failure here makes the method return null even
                // after the file was written.
                log.error("could not write into " + fileName, ex);
                // a failed final close discards any pending result
                return null;
            }
        }
        return null;
    }

    /**
     * writes arraylist into the file created on the path with the fileName. If
     * the file already exists then appends
     *
     * @param values
     * @param path
     * @param fileName
     * @return file containing values
     */
    public File write(ArrayList<String[]> values, Path path, String fileName) {
        // Always appends, so repeated calls extend the same file.
        return write(values, path, fileName, true);
    }

    /**
     * writes data from DB result to the CSV file. With the header
     *
     * @param headers column names
     * @param rs DB data result
     * @param path path to the dir
     * @param fileName file name
     * @return file with data
     */
    public File write(String[] headers, ResultSet rs, Path path, String fileName) {

        Writer output = null;
        try {
            String fn = path.toString().concat(File.separator).concat(fileName);
            File file = new File(fn);
            // Always appends. Writing to an existing file adds the header row again in the middle
            // of the data.
            output = new BufferedWriter(new FileWriter(file, true));
            CSVWriter writer = new CSVWriter(output);

            writer.writeNext(headers);
            // false leaves out the result set's own column names, because the caller's headers
            // were written on the line above.
            writer.writeAll(rs, false);
            writer.close();
            output.close();
            return file;
        } catch (IOException | SQLException ex) {
            log.error("could not write into " + fileName, ex);
        }
        // Null covers both I/O and database read failures. A partly written file may remain on
        // disk.
        return null;
    }
}
