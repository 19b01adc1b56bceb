package cz.ixroza.timetabledataconvertor.exporter;

/**
 * Interface pro export transformovanych dat
 * 
 */
public interface Exporter {
    
   /**
    * vytvoři potřebné soubory gtfs formátu až nakonec spojené do zip souboru
    */
    public void runExport();
}
