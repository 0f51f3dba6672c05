/*
 * Tests that OrderStatusView picks which of its five child views to show from an order's status
 * and whether the order is the viewer's own. One view instance is reused across calls, so each
 * assertion also checks that the previous call's visibility was undone.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.payonelobby;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.ui.widget.CustomRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderStatusViewTest {
    private final OrderStatusView view = new OrderStatusView(RuntimeEnvironment.getApplication());

    /**
     * Encodes the result as the view's own visibility plus one digit per child (comment label,
     * wait text, rating bar, comment button, agree button). For example, "shown 10100" means only
     * the label and the rating bar are visible.
     */
    private String shown(int status, boolean isMine) {
        OrderDetail order = new OrderDetail();
        order.status = status;
        order.star = 40;
        view.updateStatus(order, isMine);
        StringBuilder ids = new StringBuilder();
        for (int id : new int[]{R.id.item_myorderlist_comment_text, R.id.item_myorderlist_waitcomment, R.id.item_myorderlist_ratingbar,
                R.id.item_myorderlist_comment_btn, R.id.item_myorderlist_drawback_agreebtn}) {
            ids.append(view.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return (view.getVisibility() == View.VISIBLE ? "shown " : "hidden ") + ids;
    }

    /**
     * A record shows its stars, the wait for a comment, the comment button or the refund answer by
     * status; a refund hides the 评价 label only while the row shows it.
     */
    @Test
    public void recordShowsWhatItsStatusAsksFor() {
        assertEquals("shown 10100", shown(18, false));
        // Runs right after the status-18 call and checks that the rating bar holds the order's
        // star value 40 as given.
        assertEquals(40f, ((CustomRatingBar) view.findViewById(R.id.item_myorderlist_ratingbar)).getValue(), 0f);
        assertEquals("shown 11000", shown(17, true));
        assertEquals("shown 00001", shown(19, true));
        // Status 17 again after 19 hid the label, so the view must show it again rather than keep
        // the previous state.
        assertEquals("a reused row shows its label again", "shown 11000", shown(17, true));
        // Status 20 hides the whole view, yet the label child alone stays visible inside it.
        assertEquals("hidden 10000", shown(20, true));
    }
}
