/*
 * Builds the account screen as a vertical focus list: a section header, one row per account
 * returned by AccountSource, an add-account row and, only when a current account exists, a
 * sign-out row. Each account row gets an ImageBinder for its avatar, and the binder is kept in
 * bindings so onReset can release it. Row clicks go to AccountRowClickListener with the row's
 * current flag, and menu rows go through addMenuItem. The lateinit list is assigned only in
 * inflateView, so inflateView must run before addMenuItem, createFallbackView or onEvent.
 */
package dev.prilaria.tv.account

import lambdas.BranchLambda
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.youtube.AccountSource
import dev.prilaria.tv.focus.FocusEntry
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FocusRing
import dev.prilaria.tv.ui.HudToast
import dev.prilaria.tv.ui.ScaleFocusListener
import app.socket.ChannelSearchSource

// Account page: one row per known account (the current one checked), then an add-account row
// and, while signed in, a sign-out row.
internal class AccountPage(
    val accounts: AccountSource,
    private val images: ChannelSearchSource,
    private val library: () -> Unit
) : ShellPage() {

    private lateinit var list: FocusScope
    /**
     * Every avatar binder created in inflateView is collected here; onReset clears and drops them,
     * and inflating again without a reset appends more.
     */
    private val bindings = ArrayList<ImageBinder>()
    var dirty = false

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.page_account, parent, false)
        list = view.findViewById(R.id.list)
        list.column = true
        list.entry = FocusEntry.SELECTED
        list.setClipChildren(false)
        list.setClipToPadding(false)

        // Clears any children the layout already had, so the list holds exactly the header and
        // then the rows in the order added below.
        list.removeAllViews()
        val header = inflater.inflate(R.layout.view_section_header, list, false)
        (header.findViewById<View>(R.id.title) as TextView).setText(R.string.account_title)
        (header.findViewById<View>(R.id.hint) as TextView).setText(R.string.account_hint)
        list.addView(header)

        // Read once before the loop; it decides which row is checked and whether a sign-out row is
        // added.
        val current = accounts.currentAccount()
        for (account in accounts.listAccounts()) {
            val row = inflater.inflate(R.layout.item_account, list, false)
            FocusRing.attach(row)
            row.onFocusChangeListener =
                ScaleFocusListener(row.onFocusChangeListener, 1.015f)
            val avatarView = row.findViewById<ImageView>(R.id.avatar)
            val binder = ImageBinder(avatarView, images, 30)
            binder.bind(account)
            bindings.add(binder)

            val label = row.findViewById<TextView>(R.id.label)
            // The detail is kept only when it is non-null and differs from the name, e.g. name
            // "Main" with detail "Kids" gives "Main · Kids", while a detail equal to "Main" gives
            // just "Main".
            val detail = account.email.takeUnless { it == null || it == account.name }
            label.text = listOfNotNull(account.name, detail).joinToString(" · ")
            // Rows match by id; when signed out, current?.id is null, so no row with a non-null id
            // is checked.
            val isCurrent = account.id == current?.id
            if (isCurrent) {
                row.findViewById<ImageView>(R.id.check).setImageResource(R.drawable.ic_check)
            }
            // Marks the current row as selected, which the list's FocusEntry.SELECTED entry mode
            // set above works with.
            row.isSelected = isCurrent
            row.setOnClickListener(AccountRowClickListener(isCurrent, this, account, 0))
            list.addView(row)
        }

        // The add-account row is always present and always follows every account row.
        addMenuItem(inflater, R.string.account_add, R.drawable.ic_account_add, AccountResultHandler(this, 0))
        // The sign-out row exists only while an account is current, and that account is handed to
        // its action.
        current?.let { signedIn ->
            addMenuItem(inflater, R.string.account_sign_out, R.drawable.ic_sign_out, BranchLambda(4, this, signedIn))
        }
        return view
    }

    /**
     * Appends a menu row to the end of list, so rows appear in call order; it needs list to be
     * assigned by inflateView first.
     */
    fun addMenuItem(inflater: LayoutInflater, label: Int, icon: Int, action: (View?) -> Any?) {
        val row = inflater.inflate(R.layout.item_menu, list, false)
        FocusRing.attach(row)
        row.onFocusChangeListener = ScaleFocusListener(row.onFocusChangeListener, 1.015f)
        row.findViewById<TextView>(R.id.label).setText(label)
        row.findViewById<ImageView>(R.id.icon).setImageResource(icon)
        row.setOnClickListener(CallbackClickListener(action, row, 0))
        list.addView(row)
    }

    /**
     * Clears each binder and then empties the list, so the next inflate starts with no stale
     * binders. Leaving the page then lets the library refresh its account header and uploads.
     */
    override fun onReset() {
        bindings.forEach { it.clear() }
        bindings.clear()
        library()
    }

    override fun createFallbackView(): View? = list.pickFocusTarget()

    /**
     * Successful results are ignored; a failure shows a toast for the given code only while the
     * list is on screen.
     */
    fun onEvent(code: Int, result: Result<*>) {
        if (!result.isFailure) return
        if (list.isShown) HudToast.show(list, code)
    }

}

/** The manage-accounts page under the name some callers use. */
internal typealias ManageAccountsPage = AccountPage
