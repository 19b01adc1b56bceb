package cz.ixroza.timetabledataconvertor.tools;

import cz.ixroza.timetabledataconvertor.sqlformater.JDFDate;
import cz.ixroza.timetabledataconvertor.sqlformater.JDFReqDate;
import cz.ixroza.timetabledataconvertor.sqlformater.NumImp;
import cz.ixroza.timetabledataconvertor.sqlformater.SqlFormater;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToReqString;
import cz.ixroza.timetabledataconvertor.sqlformater.StringToString;

import java.util.ArrayList;
import java.util.HashMap;

public class JDFutil {

    /**
     * Single lookup table shared by every method here; keys always end in "_<column>" and are
     * stored lowercase, which isJDFField relies on.
     */
    private HashMap<String, SqlFormater> importDataPattern = new HashMap<String, SqlFormater>();

    public JDFutil() {
        // The map must be filled before any lookup, otherwise isJDFField would report false for
        // every column.
        initDataPatternHashMap();
    }

    /**
     * @param file_name
     * @param column_name
     * @return boolean if the column_name is the JDF Field
     */
    public boolean isJDFField(String file_name, String column_name) {
        // The whole joined key is lowercased, so "Linky.TXT" and "Cislo_Linky" become
        // "linky.txt_cislo_linky" and match. The file name must include its ".txt" extension,
        // because every registered key does. A null argument throws NullPointerException from
        // concat.
        return importDataPattern.containsKey(file_name.concat("_").concat(column_name).toLowerCase());
    }

    /**
     *
     * @return returns arraylist of queries for creating DB tables
     */
    public ArrayList<String> getDBCreatingQueries() {
        // The list is meant to run in order: the schema is created first because every table name
        // below is qualified with "jdf.". Running the list twice fails at the first statement,
        // since the schema already exists.
        ArrayList<String> queries = new ArrayList<String>();
        queries.add("CREATE SCHEMA jdf");
        // Each table is named "jdf_" plus the JDF file name without ".txt", and its columns carry
        // the same names as the keys registered for that file, so a formatted value lines up with
        // its column by name.
        queries.add("CREATE TABLE jdf.jdf_altdop (cislo_linky integer NOT NULL, cislo_spoje integer NOT NULL, ico_dopravce bigint NOT NULL, pev_kod_1 integer, pev_kod_2 integer, "
                + "pev_kod_3 integer, pev_kod_4 integer, pev_kod_5 integer, pev_kod_6 integer, typ_casoveho_kodu character(1), rezerva character varying(254), datum_od date, datum_do date)");
        queries.add("CREATE TABLE jdf.jdf_altlinky (cislo_linky integer NOT NULL, alt_cislo_linky character varying(20) NOT NULL, stat character varying(3) NOT NULL)");
        queries.add("CREATE TABLE jdf.jdf_caskody (cislo_linky integer NOT NULL, cislo_spoje integer NOT NULL, cislo_casoveho_kodu integer NOT NULL, "
                + "oznaceni_casoveho_kodu character varying(2) NOT NULL, typ_casoveho_kodu smallint, datum_od date, datum_do date, poznamka character varying(254))");
        // ico is bigint rather than integer, and ico_dopravce in jdf_altdop and jdf_linky uses the
        // same type, so carrier IDs join across tables.
        queries.add("CREATE TABLE jdf.jdf_dopravci (ico bigint NOT NULL, dic character varying(14), obchodni_jmeno character varying(254) NOT NULL, druh_firmy smallint NOT NULL, "
                + "jmeno_fyz_osoby character varying(254), sidlo character varying(254) NOT NULL, telefon_sidla character varying(48) NOT NULL, telefon_dispecink character varying(48), "
                + "telefon_informace character varying(48), fax character varying(48), email character varying(48), www character varying(48))");
        // The licence validity dates may be null, but the timetable validity dates are NOT NULL,
        // which is why the two date pairs get different formatters below.
        queries.add("CREATE TABLE jdf.jdf_linky (cislo_linky integer NOT NULL, nazev_linky character varying(254) NOT NULL, ico_dopravce bigint NOT NULL, typ_linky character(1) NOT NULL, "
                + "rezerva smallint, cislo_licence character varying(48), platnost_lic_od date, platnost_lic_do date, platnost_jr_od date NOT NULL, platnost_jr_do date NOT NULL)");
        queries.add("CREATE TABLE jdf.jdf_mistenky (cislo_linky integer NOT NULL, cislo_spoje integer NOT NULL, text_informace character varying(254) NOT NULL)");
        queries.add("CREATE TABLE jdf.jdf_pevnykod (cislo_pevneho_kodu integer NOT NULL, oznaceni_pevneho_kodu character(1) NOT NULL, rezerva character varying(254))");
        queries.add("CREATE TABLE jdf.jdf_spoje(cislo_linky integer NOT NULL, cislo_spoje integer NOT NULL, pev_kod_1 integer, pev_kod_2 integer, pev_kod_3 integer, pev_kod_4 integer, "
                + "pev_kod_5 integer, pev_kod_6 integer, pev_kod_7 integer, pev_kod_8 integer, pev_kod_9 integer, pev_kod_10 integer)");
        queries.add("CREATE TABLE jdf.jdf_udaje (cislo_linky integer NOT NULL, cislo_udaje smallint NOT NULL, text character varying(254) NOT NULL)");
        queries.add("CREATE TABLE jdf.jdf_zaslinky (cislo_linky integer NOT NULL, cislo_tarifni smallint NOT NULL, rezerva character varying(254), cislo_zastavky integer NOT NULL, "
                + "pev_kod_1 integer, pev_kod_2 integer, pev_kod_3 integer)");
        // Distance and arrival and departure times are stored as text, not numbers or times, so
        // their raw values are kept as they are, with no numeric or time conversion.
        queries.add("CREATE TABLE jdf.jdf_zasspoje(cislo_linky integer NOT NULL, cislo_spoje integer NOT NULL, cislo_tarifni smallint NOT NULL, cislo_zastavky integer NOT NULL, "
                + "cislo_stanoviste character varying(48), pev_kod_1 integer, pev_kod_2 integer, kilometry character varying(5), cas_prijezdu character varying(6), cas_odjezdu character varying(6))");
        queries.add("CREATE TABLE jdf.jdf_zastavky(cislo_zastavky integer NOT NULL, nazev_obce character varying(48) NOT NULL, cast_obce character varying(48), blizsi_misto character varying(48), "
                + "blizka_obec character varying(48) NOT NULL, stat character varying(3) NOT NULL, pev_kod_1 integer, pev_kod_2 integer, pev_kod_3 integer, pev_kod_4 integer, pev_kod_5 integer, pev_kod_6 integer)");
        // Holds the JDF format version as a single numeric row.
        queries.add("CREATE TABLE jdf.jdf_verzejdf(cislo_verze_jdf double NOT NULL)");
        return queries;
    }

    /**
     * initializes Hash map, Key: [original jdf file name]_[column], value: jdf Field formatter
     */
    private void initDataPatternHashMap() {

        // Five formatter instances are shared across all keys, so many map entries point at the
        // same object. The choice follows the DDL: NOT NULL text columns get srs, nullable text
        // gets ss, integer-like columns get ii whether or not they are nullable, and nullable
        // dates get jd.
        SqlFormater srs = new StringToReqString();
        SqlFormater ss = new StringToString();
        SqlFormater ii = new NumImp();
        SqlFormater jd = new JDFDate();
        // jrd is used only for the two NOT NULL timetable validity dates in linky.txt.
        SqlFormater jrd = new JDFReqDate();

        //altdop
        importDataPattern.put("altdop.txt_cislo_linky", ii);
        importDataPattern.put("altdop.txt_cislo_spoje", ii);
        importDataPattern.put("altdop.txt_ico_dopravce", ii);
        importDataPattern.put("altdop.txt_pev_kod_1", ii);
        importDataPattern.put("altdop.txt_pev_kod_2", ii);
        importDataPattern.put("altdop.txt_pev_kod_3", ii);
        importDataPattern.put("altdop.txt_pev_kod_4", ii);
        importDataPattern.put("altdop.txt_pev_kod_5", ii);
        importDataPattern.put("altdop.txt_pev_kod_6", ii);
        // Here typ_casoveho_kodu is text (character(1) in jdf_altdop), while the caskody.txt
        // column of the same name is smallint and maps to ii; the key's file prefix keeps the two
        // apart.
        importDataPattern.put("altdop.txt_typ_casoveho_kodu", ss);
        importDataPattern.put("altdop.txt_rezerva", ss);
        // Optional date columns use jd, matching the nullable date columns in jdf_altdop.
        importDataPattern.put("altdop.txt_datum_od", jd);
        importDataPattern.put("altdop.txt_datum_do", jd);

        //altlinky
        importDataPattern.put("altlinky.txt_cislo_linky", ii);
        // Both altlinky text columns are NOT NULL in the DDL, so both use the required-string
        // formatter.
        importDataPattern.put("altlinky.txt_alt_cislo_linky", srs);
        importDataPattern.put("altlinky.txt_stat", srs);

        //caskody
        importDataPattern.put("caskody.txt_cislo_linky", ii);
        importDataPattern.put("caskody.txt_cislo_spoje", ii);
        importDataPattern.put("caskody.txt_cislo_casoveho_kodu", ii);
        importDataPattern.put("caskody.txt_oznaceni_casoveho_kodu", srs);
        // Same column name as in altdop.txt, but numeric here, matching smallint in jdf_caskody.
        importDataPattern.put("caskody.txt_typ_casoveho_kodu", ii);
        importDataPattern.put("caskody.txt_datum_od", jd);
        importDataPattern.put("caskody.txt_datum_do", jd);
        importDataPattern.put("caskody.txt_poznamka", ss);

        //dopravci
        importDataPattern.put("dopravci.txt_ico", ii);
        importDataPattern.put("dopravci.txt_dic", ss);
        // Among the carrier fields only the name, seat and seat phone are NOT NULL and get srs;
        // the other contact fields are nullable and use ss.
        importDataPattern.put("dopravci.txt_obchodni_jmeno", srs);
        importDataPattern.put("dopravci.txt_druh_firmy", ii);
        importDataPattern.put("dopravci.txt_jmeno_fyz_osoby", ss);
        importDataPattern.put("dopravci.txt_sidlo", srs);
        importDataPattern.put("dopravci.txt_telefon_sidla", srs);
        importDataPattern.put("dopravci.txt_telefon_dispecink", ss);
        importDataPattern.put("dopravci.txt_telefon_informace", ss);
        importDataPattern.put("dopravci.txt_fax", ss);
        importDataPattern.put("dopravci.txt_email", ss);
        importDataPattern.put("dopravci.txt_www", ss);

        //linky
        importDataPattern.put("linky.txt_cislo_linky", ii);
        importDataPattern.put("linky.txt_nazev_linky", srs);
        importDataPattern.put("linky.txt_ico_dopravce", ii);
        importDataPattern.put("linky.txt_typ_linky", srs);
        // rezerva is numeric in linky.txt (smallint) but text in altdop, pevnykod and zaslinky, so
        // this entry uses ii.
        importDataPattern.put("linky.txt_rezerva", ii);
        importDataPattern.put("linky.txt_cislo_licence", ss);
        importDataPattern.put("linky.txt_platnost_lic_od", jd);
        importDataPattern.put("linky.txt_platnost_lic_do", jd);
        // Validity of the timetable itself is mandatory, unlike the licence dates above that use
        // jd.
        importDataPattern.put("linky.txt_platnost_jr_od", jrd);
        importDataPattern.put("linky.txt_platnost_jr_do", jrd);

        //mistenky
        importDataPattern.put("mistenky.txt_cislo_linky", ii);
        importDataPattern.put("mistenky.txt_cislo_spoje", ii);
        importDataPattern.put("mistenky.txt_text_informace", srs);

        //pevnykod
        importDataPattern.put("pevnykod.txt_cislo_pevneho_kodu", ii);
        importDataPattern.put("pevnykod.txt_oznaceni_pevneho_kodu", srs);
        importDataPattern.put("pevnykod.txt_rezerva", ss);

        //spoje
        importDataPattern.put("spoje.txt_cislo_linky", ii);
        importDataPattern.put("spoje.txt_cislo_spoje", ii);
        // Ten fixed-code slots are registered for spoje.txt, against six for altdop and zastavky,
        // three for zaslinky and two for zasspoje, exactly as many as each table declares.
        importDataPattern.put("spoje.txt_pev_kod_1", ii);
        importDataPattern.put("spoje.txt_pev_kod_2", ii);
        importDataPattern.put("spoje.txt_pev_kod_3", ii);
        importDataPattern.put("spoje.txt_pev_kod_4", ii);
        importDataPattern.put("spoje.txt_pev_kod_5", ii);
        importDataPattern.put("spoje.txt_pev_kod_6", ii);
        importDataPattern.put("spoje.txt_pev_kod_7", ii);
        importDataPattern.put("spoje.txt_pev_kod_8", ii);
        importDataPattern.put("spoje.txt_pev_kod_9", ii);
        importDataPattern.put("spoje.txt_pev_kod_10", ii);

        //udaje
        importDataPattern.put("udaje.txt_cislo_linky", ii);
        importDataPattern.put("udaje.txt_cislo_udaje", ii);
        importDataPattern.put("udaje.txt_text", srs);

        //zaslinky
        importDataPattern.put("zaslinky.txt_cislo_linky", ii);
        importDataPattern.put("zaslinky.txt_cislo_tarifni", ii);
        importDataPattern.put("zaslinky.txt_rezerva", ss);
        importDataPattern.put("zaslinky.txt_cislo_zastavky", ii);
        importDataPattern.put("zaslinky.txt_pev_kod_1", ii);
        importDataPattern.put("zaslinky.txt_pev_kod_2", ii);
        importDataPattern.put("zaslinky.txt_pev_kod_3", ii);

        //zasspoje
        importDataPattern.put("zasspoje.txt_cislo_linky", ii);
        importDataPattern.put("zasspoje.txt_cislo_spoje", ii);
        importDataPattern.put("zasspoje.txt_cislo_tarifni", ii);
        importDataPattern.put("zasspoje.txt_cislo_zastavky", ii);
        importDataPattern.put("zasspoje.txt_cislo_stanoviste", ss);
        importDataPattern.put("zasspoje.txt_pev_kod_1", ii);
        importDataPattern.put("zasspoje.txt_pev_kod_2", ii);
        // Kept as ss because the target columns are character varying, even though the values look
        // numeric or time-like.
        importDataPattern.put("zasspoje.txt_kilometry", ss);
        importDataPattern.put("zasspoje.txt_cas_prijezdu", ss);
        importDataPattern.put("zasspoje.txt_cas_odjezdu", ss);

        //zastavky
        importDataPattern.put("zastavky.txt_cislo_zastavky", ii);
        // nazev_obce, blizka_obec and stat are NOT NULL in jdf_zastavky and use srs; cast_obce and
        // blizsi_misto are optional and use ss.
        importDataPattern.put("zastavky.txt_nazev_obce", srs);
        importDataPattern.put("zastavky.txt_cast_obce", ss);
        importDataPattern.put("zastavky.txt_blizsi_misto", ss);
        importDataPattern.put("zastavky.txt_blizka_obec", srs);
        importDataPattern.put("zastavky.txt_stat", srs);
        importDataPattern.put("zastavky.txt_pev_kod_1", ii);
        importDataPattern.put("zastavky.txt_pev_kod_2", ii);
        importDataPattern.put("zastavky.txt_pev_kod_3", ii);
        importDataPattern.put("zastavky.txt_pev_kod_4", ii);
        importDataPattern.put("zastavky.txt_pev_kod_5", ii);
        importDataPattern.put("zastavky.txt_pev_kod_6", ii);

        //verze jdf
        importDataPattern.put("verzejdf.txt_cislo_verze_jdf", ii);
    }

    /**
     *
     * @param fileName name of the file for checking
     * @param fields column names
     * @return Arraylist of all JDF Fields
     */
    public ArrayList<String> removeNonJDFFields(String fileName, ArrayList<String> fields) {
        // Builds a new list and leaves the input unchanged; order is kept and duplicates pass
        // through as many times as they appear. For "linky.txt" with ["cislo_linky", "extra"],
        // only "cislo_linky" is returned. An empty input gives an empty list.
        ArrayList<String> justJDFFields = new ArrayList<String>();
        for (String s : fields) {
            // Matching is case-insensitive through isJDFField, but the kept name is added in its
            // original casing.
            if (isJDFField(fileName, s)) {
                justJDFFields.add(s);
            }
        }
        return justJDFFields;
    }

    public HashMap<String, SqlFormater> getImportDataPattern() {
        // Returns the map itself, not a copy, so any put or remove by a caller changes what
        // isJDFField reports afterwards.
        return importDataPattern;
    }
}
