// Stands in for androidx.core's TypefaceCompat internals as the font-loading copy uses them: the
// typeface cache b, its key b(...), the font-file loader a.k(...) and the font-family loader a(...),
// each handing on to TypefaceCompat's own loaders.
package x;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompat;

public final class e {
    public static final h3.u1 b = new h3.u1(16);
    public static final e a = new e();

    public static String b(Resources resources, int id, String path, int cookie, int style) {
        return resources.getResourcePackageName(id) + '-' + path + '-' + cookie + '-' + id + '-' + style;
    }

    public Typeface k(Context context, Resources resources, int id, String path, int style) {
        return TypefaceCompat.createFromResourcesFontFile(context, resources, id, path, 0, style);
    }

    public static Typeface a(Context context, Object family, Resources resources, int id, String path,
            int cookie, int style, l2.e callback) {
        Typeface typeface = TypefaceCompat.createFromResourcesFamilyXml(context,
                (FontResourcesParserCompat.FamilyResourceEntry) family, resources, id, path, cookie, style,
                callback, null, true);
        if (typeface != null) {
            b.put(b(resources, id, path, cookie, style), typeface);
        }
        return typeface;
    }
}
