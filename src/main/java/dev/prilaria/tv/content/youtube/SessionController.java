/*
 * Groups the parts TaskRunnable3 uses: scriptValue, produced by a SwitchTask holding this instance
 * and scriptFactory, plus the executor and errorReporter it runs and reports through.
 */
package dev.prilaria.tv.content.youtube;

import dev.prilaria.tv.SwitchTask;
import dev.prilaria.tv.content.FoldFunction;

/** Holds a host, an executor, an error reporter and a lazily created value. */
public final class SessionController {
    public final ScriptHost host;
    public boolean started;
    public final r6.g_2 scriptValue;
    public final b.l_2 executor;
    public final FoldFunction errorReporter;

    public SessionController(b.l_2 scriptFactory, ScriptHost host, b.l_2 executor, FoldFunction error) {
        this.host = host;
        this.executor = executor;
        this.errorReporter = error;
        // Assigned last, after the fields the SwitchTask can reach through this.
        this.scriptValue = new r6.g_2(new SwitchTask(17, this, scriptFactory));
    }
}
