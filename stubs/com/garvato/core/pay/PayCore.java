// Stand-in for the host app's pay core: no billing service behind it, so every user is unpaid and
// the balance answered is zero. Only a test's own call to setBalance gives another amount.
package com.garvato.core.pay;

import com.garvato.core.ICoreManagerBase;

public class PayCore implements IPayCore {
    private long balance;

    @Override
    public void queryMoneyBalance(long uid) {
        MoneyBalance answer = new MoneyBalance();
        answer.amount = balance;
        ICoreManagerBase.notifyClients(IPayClient.class, "onQueryMoneyBalance", 0, answer);
    }

    /** For tests only: the balance the next queries answer. */
    public void setBalance(long amount) {
        balance = amount;
    }
}
