package cz.ixroza.timetabledataconvertor.mainSystem;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Test helper: zips the sample timetables and runs Main in its own JVM, as a user does, because Main
 * keeps one static in-memory database and calls System.exit.
 */
public class MainRunner {

    public final int exitCode;
    public final String output;

    private MainRunner(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /**
     * Runs Main with the test classpath in the working directory dir.
     */
    public static MainRunner run(Path dir, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new MainRunner(process.waitFor(), output);
    }

    /**
     * Zips the files of the test resource folder (jdf in windows-1250, gtfs in UTF-8) into dir/name.
     *
     * @param replaced file name to its new content; a null content leaves the file out
     */
    public static Path zip(Path dir, String resourceFolder, String name, Map<String, String> replaced) throws IOException {
        Charset charset = resourceFolder.equals("jdf") ? Charset.forName("windows-1250") : StandardCharsets.UTF_8;
        Path zip = dir.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip));
             var files = Files.list(Paths.get("src/test/resources", resourceFolder))) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String fileName = file.getFileName().toString();
                if (replaced.containsKey(fileName) && replaced.get(fileName) == null) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(fileName));
                if (replaced.containsKey(fileName)) {
                    out.write(replaced.get(fileName).getBytes(charset));
                } else {
                    Files.copy(file, out);
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    /**
     * @return the lines of the file in the zip, null if the zip does not hold it
     */
    public static List<String> lines(Path zip, String fileName) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            ZipEntry entry = zipFile.getEntry(fileName);
            if (entry == null) {
                return null;
            }
            return Arrays.asList(new String(zipFile.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        }
    }
}
