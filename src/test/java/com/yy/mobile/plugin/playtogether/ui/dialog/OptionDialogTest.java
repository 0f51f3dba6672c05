/*
 * Drives OptionDialog inside a Robolectric FragmentActivity: each test builds it through
 * OptionDialog.Builder, shows it with showInActivity, then idles the main looper so the fragment
 * transaction has run before anything is checked. The tests cover three things: a row tap reaching
 * the listener and closing the dialog, the one-at-a-time rule for dialogs of the same single type,
 * and writing the arguments to a Parcel while a listener is set.
 */
package com.yy.mobile.plugin.playtogether.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.yy.mobile.plugin.playtogether.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionDialogTest {

    /** The tapped option reaches the listener with the request code, and the dialog closes. */
    @Test
    public void choosingAnOptionCallsBack() {
        // setup() takes the activity through create, start and resume, so fragments can be added
        // to it straight away.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        List<OptionDialog.Option> options = new ArrayList<>();
        options.add(new OptionDialog.Option(0, "女"));
        options.add(new OptionDialog.Option(1, "男"));
        OptionDialog.Builder builder = new OptionDialog.Builder().setOptions(options)
                .setListener((code, option) -> chosen.add(code + ":" + option.id + option.text));
        builder.setRequestCode(7);
        OptionDialog dialog = builder.build();
        dialog.showInActivity(activity);
        // Runs the pending show transaction so that getDialog() and its list exist when they are
        // looked up below.
        ShadowLooper.idleMainLooper();

        ListView list = dialog.getDialog().findViewById(R.id.lv_options);
        // Simulates a tap on the second row (position 1, id 1), which is the option with id 1 and
        // text "男".
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The dismissal is posted to the main looper, so it has to run before isAdded() can be
        // expected to be false.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("7:1男"), chosen);
        assertFalse(dialog.isAdded());
    }

    /**
     * Each call builds a separate dialog with the same single-dialog type 3, so two calls give two
     * dialogs that compete for one slot.
     */
    private static OptionDialog ofSingleType() {
        OptionDialog.Builder builder = new OptionDialog.Builder();
        builder.setSingleDialogType(3);
        return builder.build();
    }

    /** One dialog of a single type shows at a time; another shows once the first is closed. */
    @Test
    public void aDialogKeptBackByOneOfItsTypeShowsOnceThatCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OptionDialog first = ofSingleType();
        OptionDialog second = ofSingleType();
        first.showInActivity(activity);
        // Asked to show while the first dialog of type 3 is still up, the second is expected to
        // stay unadded.
        second.showInActivity(activity);
        ShadowLooper.idleMainLooper();
        assertFalse(second.isAdded());

        first.dismiss();
        // After the first is dismissed, the test shows the second again and expects it to be added
        // this time.
        second.showInActivity(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(second.isAdded());
    }

    /** The builder rides in the arguments, which the activity writes out when it saves its state. */
    @Test
    public void argumentsCanBeSavedWithAListener() {
        OptionDialog dialog = new OptionDialog.Builder().setListener((code, option) -> { }).build();
        Parcel parcel = Parcel.obtain();
        // The test passes as long as writing the arguments, which hold the builder and its lambda
        // listener, does not throw; the parcel is then returned to the pool.
        dialog.getArguments().writeToParcel(parcel, 0);
        parcel.recycle();
    }
}
