/*
 * Converts imported JDF tables by dispatching each name in a caller-supplied list to a
 * transformator registered for it. The constructor builds one PevneKody instance and one
 * SQLCreator over the shared connection. It hands them to the zastavky, zaslinky, spoje, zasspoje
 * and caskody transformators, while transportType goes only to the linky transformator. runConvert
 * reorders the list before walking it, so jdf.jdf_udaje and jdf.jdf_caskody are converted after
 * the other tables.
 */
package cz.ixroza.timetabledataconvertor.convertor;

import cz.ixroza.timetabledataconvertor.convertor.transformator.Transformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.jdf.JdfCaskodyTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.jdf.JdfDopravciTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.jdf.JdfLinkyTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.jdf.JdfSpojeTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.jdf.JdfUdajeTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.jdf.JdfZaslinkyTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.jdf.JdfZasspojeTransformator;
import cz.ixroza.timetabledataconvertor.convertor.transformator.jdf.JdfZastavkyTransformator;
import cz.ixroza.timetabledataconvertor.tools.PevneKody;
import cz.ixroza.timetabledataconvertor.tools.SQLCreator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class JDFConvertor implements Convertor {

    private Connection c;
    private PevneKody pevneKody;
    private SQLCreator sqlCreator;
    private ArrayList<String> usedTables;
    private HashMap<String, Transformator> transformTable = new HashMap<String, Transformator>();
    private int transportType;
    private static final Logger log = Logger.getLogger(JDFConvertor.class.getName());

    /**
     * complete module for converting a given table
     * @param inputTable 
     */
    public void convert(String inputTable) {
        // A name without a registered transformator is only logged and skipped.
        if (transformTable.containsKey(inputTable)) {
            transformTable.get(inputTable).transform();
            log.info("data from table " + inputTable + " were converted");
        } else {
            log.info("not converting data from table " + inputTable);
        }
    }

    public JDFConvertor(Connection c, ArrayList<String> usedTables, int transportType) {
        this.c = c;
        this.usedTables = usedTables;
        this.transportType = transportType;
        // Must come before initTransformTable, which passes pevneKody and sqlCreator into the
        // transformators; created later, they would be handed null.
        pevneKody = new PevneKody(c);
        sqlCreator = new SQLCreator();
        initTransformTable();
    }

    /**
     * run outer loop
     */
    public void runConvert() {
        // move udaje to the last position
        if(usedTables.contains("jdf.jdf_udaje")){
            // remove(Object) drops only the first occurrence, so a name listed twice would keep
            // one copy at its old place.
            usedTables.remove("jdf.jdf_udaje");
            usedTables.add("jdf.jdf_udaje");
        }

        // move caskody to the last position
        usedTables.remove("jdf.jdf_caskody");
        // Appended even when the caller did not list it, so the caskody transformator runs on
        // every call. Example: [zastavky, udaje, linky] becomes [zastavky, linky, udaje, caskody].
        // The caller's list itself is modified.
        usedTables.add("jdf.jdf_caskody");

        for (int i = 0; i < usedTables.size(); i++) {
            convert(usedTables.get(i));
        }
    }

    /**
     * initialize transform map
     */
    private void initTransformTable() {
        // Keys must match the names in usedTables exactly, including the jdf. schema prefix.
        transformTable.put("jdf.jdf_dopravci", new JdfDopravciTransformator(c));
        transformTable.put("jdf.jdf_zastavky", new JdfZastavkyTransformator(c, pevneKody, sqlCreator));
        transformTable.put("jdf.jdf_linky", new JdfLinkyTransformator(c, transportType));
        transformTable.put("jdf.jdf_zaslinky", new JdfZaslinkyTransformator(c, pevneKody, sqlCreator));
        transformTable.put("jdf.jdf_udaje", new JdfUdajeTransformator(c));
        transformTable.put("jdf.jdf_spoje", new JdfSpojeTransformator(c, pevneKody, sqlCreator));
        transformTable.put("jdf.jdf_zasspoje", new JdfZasspojeTransformator(c, pevneKody, sqlCreator));
        transformTable.put("jdf.jdf_caskody", new JdfCaskodyTransformator(c, pevneKody, sqlCreator));
    }
}
