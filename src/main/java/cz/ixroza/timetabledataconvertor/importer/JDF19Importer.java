package cz.ixroza.timetabledataconvertor.importer;

import cz.ixroza.timetabledataconvertor.tools.JDFutil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Class for importing and validating JDF 1.9. All public javadoc of public methods is taken from Importer interface.
 */
public class JDF19Importer implements Importer {

    private JDFutil jdfUtil = new JDFutil();
    private ImportUtil importUtil;
    private Connection c;
    /**
     * Filled by initFiles before the constructor checks validity against it.
     */
    private ArrayList<String> requiredFiles = new ArrayList<String>();
    private ArrayList<String> filesInZip = new ArrayList<String>();
    private ArrayList<String> usedTables = new ArrayList<String>();
    //first string is fileName, second is file path
    private HashMap<String, String> innerFilesPaths = new HashMap<String, String>();
    //first string is fileName, second is content
    private HashMap<String, ArrayList<String[]>> filesContents = new HashMap<String, ArrayList<String[]>>();
    private HashMap<String, Integer> colsPositions = new HashMap<String, Integer>();
    /**
     * Total data rows over all files read.
     */
    private int pocetZaznamu = 0;
    private boolean validZIP;
    private String filePath;
    private static final Logger log = Logger.getLogger(GTFSImporter.class.getName());
    private static final String PREFIX = "jdf";
    private static final String ENCODING = "windows-1250";

    /**
     * @param filePath is name (with path) of zip file for import
     * @param c is active connection for importing
     */
    public JDF19Importer(String filePath, Connection c) {
        this.c = c;
        importUtil = new ImportUtil(c);
        // Must run before containsAllRequiredFiles at the end of the constructor, which reads
        // requiredFiles.
        initFiles();
        initColsPositionHashMap();
        this.filePath = filePath;
        // An unreadable zip gives an empty map, so validZIP ends up false.
        innerFilesPaths = importUtil.getFilePaths(filePath);
        filesInZip = new ArrayList<String>(innerFilesPaths.keySet());
        validZIP = importUtil.containsAllRequiredFiles(requiredFiles, filesInZip);
    }

    @Override
    public void initSQLTables() {
        importUtil.execute(jdfUtil.getDBCreatingQueries());
        log.debug("jdf tables were initialised");
    }

    @Override
    public void importTimeTable() {
        importUtil.runSqlQueriesForAllTables(
                colsPositions, jdfUtil.getImportDataPattern(), filesContents, PREFIX);
    }

    @Override
    public void readFiles() {
        for (String fileName : filesInZip) {
            // readInnerFile returns null on IOException; such files are skipped and never
            // imported.
            ArrayList<String[]> fileContent = importUtil.readInnerFile(filePath, innerFilesPaths.get(fileName), ENCODING);
            if (fileContent == null) {
                continue;
            }
            // Trims in place before counting; the first row is data here, not a header.
            validateFileContent(fileContent);
            // Empty files are stored but neither counted nor reported as used tables.
            if (fileContent.size() > 0) {
                usedTables.add(importUtil.getTableName(PREFIX, fileName));
                pocetZaznamu += fileContent.size();
            }
            filesContents.put(fileName, fileContent);
        }
    }

    /**
     * input string[] array is assumed in order of colsNames in columns poosition
     *
     * @param oldFileContent
     */
    public void validateFileContent(ArrayList<String[]> oldFileContent) {

        // Only the final field of each row changes: its last two characters are dropped whatever
        // they are, and an empty row is left alone.
        for (String[] row : oldFileContent) {
            for (int i = 0; i < row.length; i++) {
                if (i == row.length - 1) {
                    // For example, a final field "12ab" becomes "12"; a final field shorter than
                    // two characters makes substring throw StringIndexOutOfBoundsException.
                    row[i] = row[i].substring(0, row[i].length() - 2);
                }
            }

        }
    }

    @Override
    public boolean isValidZip() {
        return validZIP;
    }

    @Override
    public int getStats() {
        return pocetZaznamu;
    }

    @Override
    public ArrayList<String> getUsedTables() {
        return usedTables;
    }

    private void initFiles() {

        // Names are lowercase to match the lowercased keys from getFilePaths. Files that appear
        // only in the position map, such as altdop.txt or udaje.txt, are optional and are imported
        // only if the zip holds them.
        requiredFiles.add("dopravci.txt");
        requiredFiles.add("caskody.txt");
        requiredFiles.add("linky.txt");
        requiredFiles.add("pevnykod.txt");
        requiredFiles.add("spoje.txt");
        requiredFiles.add("zasspoje.txt");
        requiredFiles.add("zaslinky.txt");
        requiredFiles.add("zastavky.txt");
    }

    private void initColsPositionHashMap() {
        // Indices are zero-based positions in a parsed row; the same column names, such as
        // cislo_linky, recur across files and are kept apart by the file prefix.
        colsPositions.put("altdop.txt_cislo_linky", 0);
        colsPositions.put("altdop.txt_cislo_spoje", 1);
        colsPositions.put("altdop.txt_ico_dopravce", 2);
        colsPositions.put("altdop.txt_pev_kod_1", 3);
        colsPositions.put("altdop.txt_pev_kod_2", 4);
        colsPositions.put("altdop.txt_pev_kod_3", 5);
        colsPositions.put("altdop.txt_pev_kod_4", 6);
        colsPositions.put("altdop.txt_pev_kod_5", 7);
        colsPositions.put("altdop.txt_pev_kod_6", 8);
        colsPositions.put("altdop.txt_typ_casoveho_kodu", 9);
        colsPositions.put("altdop.txt_rezerva", 10);
        colsPositions.put("altdop.txt_datum_od", 11);
        colsPositions.put("altdop.txt_datum_do", 12);
        colsPositions.put("altlinky.txt_cislo_linky", 0);
        colsPositions.put("altlinky.txt_alt_cislo_linky", 1);
        colsPositions.put("altlinky.txt_stat", 2);
        colsPositions.put("caskody.txt_cislo_linky", 0);
        colsPositions.put("caskody.txt_cislo_spoje", 1);
        colsPositions.put("caskody.txt_cislo_casoveho_kodu", 2);
        colsPositions.put("caskody.txt_oznaceni_casoveho_kodu", 3);
        colsPositions.put("caskody.txt_typ_casoveho_kodu", 4);
        colsPositions.put("caskody.txt_datum_od", 5);
        colsPositions.put("caskody.txt_datum_do", 6);
        colsPositions.put("caskody.txt_poznamka", 7);
        // Rows are not padded here, so each row must have at least the highest index plus one
        // fields, since runSqlQueriesForOneTable reads row[index] directly; a dopravci.txt row
        // needs 12 fields.
        colsPositions.put("dopravci.txt_ico", 0);
        colsPositions.put("dopravci.txt_dic", 1);
        colsPositions.put("dopravci.txt_obchodni_jmeno", 2);
        colsPositions.put("dopravci.txt_druh_firmy", 3);
        colsPositions.put("dopravci.txt_jmeno_fyz_osoby", 4);
        colsPositions.put("dopravci.txt_sidlo", 5);
        colsPositions.put("dopravci.txt_telefon_sidla", 6);
        colsPositions.put("dopravci.txt_telefon_dispecink", 7);
        colsPositions.put("dopravci.txt_telefon_informace", 8);
        colsPositions.put("dopravci.txt_fax", 9);
        colsPositions.put("dopravci.txt_email", 10);
        colsPositions.put("dopravci.txt_www", 11);
        colsPositions.put("linky.txt_cislo_linky", 0);
        colsPositions.put("linky.txt_nazev_linky", 1);
        colsPositions.put("linky.txt_ico_dopravce", 2);
        colsPositions.put("linky.txt_typ_linky", 3);
        colsPositions.put("linky.txt_rezerva", 4);
        colsPositions.put("linky.txt_cislo_licence", 5);
        colsPositions.put("linky.txt_platnost_lic_od", 6);
        colsPositions.put("linky.txt_platnost_lic_do", 7);
        colsPositions.put("linky.txt_platnost_jr_od", 8);
        colsPositions.put("linky.txt_platnost_jr_do", 9);
        colsPositions.put("mistenky.txt_cislo_linky", 0);
        colsPositions.put("mistenky.txt_cislo_spoje", 1);
        colsPositions.put("mistenky.txt_text_informace", 2);
        colsPositions.put("pevnykod.txt_cislo_pevneho_kodu", 0);
        colsPositions.put("pevnykod.txt_oznaceni_pevneho_kodu", 1);
        colsPositions.put("pevnykod.txt_rezerva", 2);
        // The ten fixed-code fields pev_kod_1 to pev_kod_10 occupy indices 2 to 11 of each
        // spoje.txt row.
        colsPositions.put("spoje.txt_cislo_linky", 0);
        colsPositions.put("spoje.txt_cislo_spoje", 1);
        colsPositions.put("spoje.txt_pev_kod_1", 2);
        colsPositions.put("spoje.txt_pev_kod_2", 3);
        colsPositions.put("spoje.txt_pev_kod_3", 4);
        colsPositions.put("spoje.txt_pev_kod_4", 5);
        colsPositions.put("spoje.txt_pev_kod_5", 6);
        colsPositions.put("spoje.txt_pev_kod_6", 7);
        colsPositions.put("spoje.txt_pev_kod_7", 8);
        colsPositions.put("spoje.txt_pev_kod_8", 9);
        colsPositions.put("spoje.txt_pev_kod_9", 10);
        colsPositions.put("spoje.txt_pev_kod_10", 11);
        colsPositions.put("udaje.txt_cislo_linky", 0);
        colsPositions.put("udaje.txt_cislo_udaje", 1);
        colsPositions.put("udaje.txt_text", 2);
        colsPositions.put("zaslinky.txt_cislo_linky", 0);
        colsPositions.put("zaslinky.txt_cislo_tarifni", 1);
        colsPositions.put("zaslinky.txt_rezerva", 2);
        colsPositions.put("zaslinky.txt_cislo_zastavky", 3);
        colsPositions.put("zaslinky.txt_pev_kod_1", 4);
        colsPositions.put("zaslinky.txt_pev_kod_2", 5);
        colsPositions.put("zaslinky.txt_pev_kod_3", 6);
        colsPositions.put("zasspoje.txt_cislo_linky", 0);
        colsPositions.put("zasspoje.txt_cislo_spoje", 1);
        colsPositions.put("zasspoje.txt_cislo_tarifni", 2);
        colsPositions.put("zasspoje.txt_cislo_zastavky", 3);
        colsPositions.put("zasspoje.txt_cislo_stanoviste", 4);
        colsPositions.put("zasspoje.txt_pev_kod_1", 5);
        colsPositions.put("zasspoje.txt_pev_kod_2", 6);
        colsPositions.put("zasspoje.txt_kilometry", 7);
        colsPositions.put("zasspoje.txt_cas_prijezdu", 8);
        colsPositions.put("zasspoje.txt_cas_odjezdu", 9);
        colsPositions.put("zastavky.txt_cislo_zastavky", 0);
        colsPositions.put("zastavky.txt_nazev_obce", 1);
        colsPositions.put("zastavky.txt_cast_obce", 2);
        colsPositions.put("zastavky.txt_blizsi_misto", 3);
        colsPositions.put("zastavky.txt_blizka_obec", 4);
        colsPositions.put("zastavky.txt_stat", 5);
        colsPositions.put("zastavky.txt_pev_kod_1", 6);
        colsPositions.put("zastavky.txt_pev_kod_2", 7);
        colsPositions.put("zastavky.txt_pev_kod_3", 8);
        colsPositions.put("zastavky.txt_pev_kod_4", 9);
        colsPositions.put("zastavky.txt_pev_kod_5", 10);
        colsPositions.put("zastavky.txt_pev_kod_6", 11);
        // Only the first field of verzejdf.txt is mapped, so any further fields in that file are
        // not inserted.
        colsPositions.put("verzejdf.txt_cislo_verze_jdf", 0);
    }
}
