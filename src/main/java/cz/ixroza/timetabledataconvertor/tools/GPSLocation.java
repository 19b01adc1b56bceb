/*
 * Holds a latitude/longitude pair as BigDecimals rounded to six significant digits. equals and
 * hashCode both compare these rounded values.
 */
package cz.ixroza.timetabledataconvertor.tools;

import java.math.BigDecimal;
import java.math.MathContext;

public class GPSLocation {

    private final BigDecimal latitude;
    private final BigDecimal longitude;

    public GPSLocation(double latitude, double longitude) {
        // MathContext(6) keeps six significant digits with half-up rounding: 50.077183 becomes
        // 50.0772 and 14.418129 becomes 14.4181. The more digits a value has before the point, the
        // fewer it keeps after it.
        this.latitude = new BigDecimal(latitude, new MathContext(6));
        this.longitude = new BigDecimal(longitude, new MathContext(6));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
        result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares latitude, then longitude, with BigDecimal.equals, which matches hashCode
        // because hashCode is built from the same two fields.
        GPSLocation other = (GPSLocation) obj;
        if (!latitude.equals(other.latitude)) {
            return false;
        }
        return longitude.equals(other.longitude);
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

}
