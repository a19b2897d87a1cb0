/*
 * Shows the open-source license list as a settings page. inflateView reads a tab-separated asset,
 * turns each line with a non-blank first column into a row item and hands the items to a vertical
 * list. The list field is assigned only inside inflateView, so createFallbackView must not run
 * before inflation, or the lateinit access throws.
 */
package dev.prilaria.tv.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R
import dev.prilaria.tv.browse.BrowseAdapter
import dev.prilaria.tv.shell.ShellPage

/**
 * Settings sub-page: open-source licenses. The list lives in `assets/licenses.tsv`.
 */
class LicensesPage : ShellPage() {
    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.page_licenses, parent, false)
        // Each line splits on tabs: column 0 is the id, column 1 the title, and any further
        // columns are joined with " · " into the description, so "id\tName\tMIT\tnote" gives "MIT
        // · note". Lines with a blank first column are dropped, including the empty line after a
        // trailing newline.
        val items = parent.context.assets.open("licenses.tsv").bufferedReader().use { reader ->
            reader.readText().lineSequence()
                .map { it.split('\t') }
                .filter { parts -> parts.getOrElse(0) { "" }.isNotBlank() }
                .map { parts ->
                    LicenseEntry(
                        module = parts.getOrElse(1) { "" },
                        version = parts.getOrElse(0) { "" },
                        license = parts.drop(2).joinToString(" · "),
                    )
                }
                .toList()
        }
        list = view.findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(parent.context)
        list.adapter = BrowseAdapter(items)
        return view
    }

    /**
     * Returns the first attached row view, or null when the list has no children laid out yet.
     */
    override fun createFallbackView(): View? = list.getChildAt(0)

    lateinit var list: RecyclerView
}
