// Stands in for androidx.activity's ActivityResultRegistry as the launcher copy reads it: request
// codes by key b, launched keys d, and b(...) which hands the launch to the registry's owner.
package b;

import android.content.Intent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class i_2 {
    public final Map<String, Integer> b = new HashMap<>();
    public final ArrayList<String> d = new ArrayList<>();

    public abstract void b(int requestCode, Object contract, Intent input);
}
