// Stand-in for the host app's MoneyBalance: a user's Y-coin balance, in hundredths.
package com.garvato.core.pay;

public class MoneyBalance {
    public long amount;
}
