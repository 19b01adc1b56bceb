package cz.ixroza.timetabledataconvertor.exporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the exported files into the output zip
 */
public class ExportUtil {

    /**
     * writes the files into prefix.zip in the working directory, each file once under its own name
     *
     * @param prefix name of the zip file without ".zip", e.g. "gtfs"
     * @param entries exported files
     * @throws IOException if the zip could not be written
     */
    public void createZip(String prefix, ArrayList<File> entries) throws IOException {
        HashSet<String> zipped = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(prefix.concat(".zip")))) {
            for (File file : entries) {
                if (zipped.add(file.getName())) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    Files.copy(file.toPath(), zip);
                    zip.closeEntry();
                }
            }
        }
    }
}
