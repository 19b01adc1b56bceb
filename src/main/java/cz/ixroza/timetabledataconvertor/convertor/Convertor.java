/*
 * Single entry point each converter implements to run its whole conversion.
 */
package cz.ixroza.timetabledataconvertor.convertor;

public interface Convertor {

    public void runConvert();
}
