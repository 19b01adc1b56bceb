package cz.ixroza.timetabledataconvertor.convertor.transformator;

/**
 * Copies imported data into the target tables.
 */
public interface Transformator {
    /**
     * Runs one table copy. Every implementation here logs SQL errors instead of throwing them.
     */
    void transform();
}
