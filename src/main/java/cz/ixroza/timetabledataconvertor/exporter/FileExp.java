package cz.ixroza.timetabledataconvertor.exporter;

import java.io.File;
import java.nio.file.Path;

public interface FileExp {
    
    /**
     * naexportuje dany soubor do tempDir
     * @param tmp
     * @param fileName
     * @return s kterým se dá nadále pracovat
     */
    public File exportTable(Path tmp, String fileName);
    
}
