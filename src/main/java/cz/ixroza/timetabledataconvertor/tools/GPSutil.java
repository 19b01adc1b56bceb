package cz.ixroza.timetabledataconvertor.tools;

public  class GPSutil {
    
    /**
     * 
     * Tento util ma nastarasti GPS pozicie stopu, k dispozicii by mala mat, nazov stopu
     * 
     * @param stop_name nazov stopu v JDF
     * @return fixed GPS location, the stop name is not used
     */
            
    public GPSLocation getGPSLocation(String stop_name) {
         return new GPSLocation(50.077183, 14.418129);
    }
 
}
