// Stands in for media3's DataSourceBitmapLoader fields as the copied decode branches read them:
// the data source factory (l) and the largest output dimension (m).
package t0;

import androidx.media3.datasource.DataSource;

public final class i_2 {
    public final DataSource.Factory l;
    public final int m;

    public i_2(DataSource.Factory l, int m) {
        this.l = l;
        this.m = m;
    }
}
