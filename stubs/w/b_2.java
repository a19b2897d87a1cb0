// Stands in for androidx.core's FontResourcesParserCompat under the shortened name: h parses a font
// family resource.
package w;

import android.content.res.Resources;
import androidx.core.content.res.FontResourcesParserCompat;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class b_2 {
    private b_2() {
    }

    public static Object h(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        return FontResourcesParserCompat.parse(parser, resources);
    }
}
