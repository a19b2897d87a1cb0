/*
 * Sign-in listener that reports an account change to an AccountSource in two steps.
 */
package dev.prilaria.tv.content.youtube;

import com.dortevo.mediaserviceinterfaces.SignInService;
import com.dortevo.mediaserviceinterfaces.oauth.Account;

import app.dispatch.DispatchTask2;

/**
 * Bumps the owner's change counter on account change and posts a task to its main handler.
 */
public final class AccountChangeListener
    implements SignInService.OnAccountChange
{
    public final AccountSource owner;

    public AccountChangeListener(AccountSource owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onAccountChanged(Account account)
    {
        // Bumped before posting, so the posted task sees the new count when it runs on
        // mainHandler's thread.
        owner.getChangeVersion().incrementAndGet();
        owner.getMainHandler().post(new DispatchTask2(19, owner));
    }
}
