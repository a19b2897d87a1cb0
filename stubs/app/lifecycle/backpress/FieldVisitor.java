// Stands in for androidx.activity's ActivityResultRegistry as the state-saving copy reads it: request
// codes by key, launched keys and pending results.
package app.lifecycle.backpress;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FieldVisitor {
    public final Map<String, Integer> registeredRequestCodes = new LinkedHashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();
    public final Bundle pendingResults = new Bundle();
}
