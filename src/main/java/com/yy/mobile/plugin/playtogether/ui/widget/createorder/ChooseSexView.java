package com.yy.mobile.plugin.playtogether.ui.widget.createorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.widget.UserSexView;

/**
 * The sex wanted for a quick order: all, female or male, one at a time; all until the user picks.
 */
public class ChooseSexView extends RadioGroup {

    public ChooseSexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addOption(UserSexView.UserSex.ALL, R.string.choose_sex_all);
        addOption(UserSexView.UserSex.WOMAN, R.string.choose_sex_woman);
        addOption(UserSexView.UserSex.MAN, R.string.choose_sex_man);
        check(getChildAt(0).getId());
    }

    private void addOption(UserSexView.UserSex sex, int textRes) {
        RadioButton option = new RadioButton(getContext());
        option.setId(generateViewId());
        option.setTag(sex);
        option.setText(textRes);
        addView(option);
    }

    /** The UserSex code of the chosen option. */
    public int getSelectedSex() {
        return ((UserSexView.UserSex) findViewById(getCheckedRadioButtonId()).getTag()).getSex();
    }
}
