// Stand-in for the host app's pay events: onQueryMoneyBalance(int result, MoneyBalance balance),
// result 0 on success.
package com.garvato.core.pay;

public interface IPayClient {
}
