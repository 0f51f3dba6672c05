// Stand-in for the host app's pay core (billing): the Y-coin balance of a user.
package com.garvato.core.pay;

public interface IPayCore {
    /** Asks for the balance of uid; the answer comes as IPayClient.onQueryMoneyBalance. */
    void queryMoneyBalance(long uid);
}
