// Stands in for a shortened library holder with a flag k and an untyped slot n: the QR segment copy
// reads the GS1 flag and error-correction level from it, the DRM copy keeps the license URL, the
// forced-default flag, the data source factory and the key request properties (n) in it.
package a1;

import java.util.HashMap;

public final class i0_2 {
    public boolean k;
    public Object n;
    public final String licenseUri;
    public final Object dataSourceFactory;

    public i0_2(boolean gs1Format, Object errorCorrectionLevel) {
        this.k = gs1Format;
        this.n = errorCorrectionLevel;
        this.licenseUri = null;
        this.dataSourceFactory = null;
    }

    public i0_2(String licenseUri, boolean forceDefaultLicenseUri, Object dataSourceFactory) {
        this.licenseUri = licenseUri;
        this.k = forceDefaultLicenseUri;
        this.dataSourceFactory = dataSourceFactory;
        this.n = new HashMap<String, String>();
    }
}
