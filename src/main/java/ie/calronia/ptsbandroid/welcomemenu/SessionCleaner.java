package ie.calronia.ptsbandroid.welcomemenu;

import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.PtsbApplication;
import ie.calronia.ptsbandroid.data.cache.AccountCache;
import ie.calronia.ptsbandroid.data.cache.TransactionCache;
import ie.calronia.ptsbandroid.features.balance.BalanceCache;

/** Clears what a session leaves behind when it ends. */
public final class SessionCleaner {

    private SessionCleaner() {
    }

    /** Drops the logged-in user's accounts, transactions and balances. */
    public static void clearAccountData() {
        AccountCache.clear();
        TransactionCache.clear();
        BalanceCache.clear();
    }

    /** Ends the session on this side: no session id, tokens or logged-in state remain. */
    public static void clearSession() {
        APIService.getInstance().clearSession();
        if (PtsbApplication.getInstance() != null) {
            PtsbApplication.getInstance().setMobileInfo(null);
            PtsbApplication.getInstance().setUserName(null);
        }
    }
}
