/*
 * Fragment where the user types a truth question, with input capped at maxLength units as counted
 * by ChineseLengthInputFilter. An input filter limits what can be entered, and a text watcher
 * shows a toast once the counted length reaches the cap. A ButterKnife text-changed handler
 * refreshes a counter label after every edit. Tapping the tip row sends result 0 to the callback
 * given to newInstance, and getTruthContent gives the current text to the owner. The keyboard is
 * hidden and focus is cleared whenever the fragment pauses or is hidden.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.screen.ChineseLengthInputFilter;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.util.KeyboardUtils;

/**
 * 输入真心话问题
 */
public class InputTruthQuestionComponent extends BaseTruthQuestionFragment {
    /**
     * This single static limit is used by both the input filter and the toast threshold, so
     * changing it moves both together.
     */
    private static int maxLength = 30;//30个字符，即15个汉字

    @BindView(R.id.rl_truth_question_tip)
    RelativeLayout rlTruthQuestionTip;
    @BindView(R.id.et_truth_content)
    EditText etTruthContent;
    @BindView(R.id.tv_left_num)
    TextView tvLeftNum;
    Unbinder unbinder;

    @OnTextChanged(callback = OnTextChanged.Callback.TEXT_CHANGED, value = R.id.et_truth_content)
    void onEtIdTextChanged(CharSequence s, int start, int before, int count) {
        updateLeftNum();
    }

    @OnClick(R.id.rl_truth_question_tip)
    void onClickTruthQuestionTip() {
        if (callback != null) {
            // 0 is the only result code this fragment sends back. The tap is ignored when no
            // callback was supplied.
            callback.onResult(0);
        }
    }

    public static InputTruthQuestionComponent newInstance(ResultCallback callback) {
        return new Builder().setCallback(callback).create(InputTruthQuestionComponent.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_question, container, false);
        // The Unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        // initEditText uses the bound etTruthContent, so it has to run after binding.
        initEditText();
        return view;
    }

    private void initEditText() {
        etTruthContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v != null && v instanceof EditText) {
                    // The hint is cleared while the field has focus. When focus is lost the
                    // keyboard is hidden and the hint comes back.
                    if (hasFocus) {
                        ((EditText) v).setHint(null);
                    } else {
                        //失去焦点时隐藏键盘并恢复提示
                        KeyboardUtils.hideSoftInput(getActivity(), etTruthContent);
                        ((EditText) v).setHint(getString(R.string.truth_question_input_truth));
                    }
                }
            }
        });

        etTruthContent.setFilters(new ChineseLengthInputFilter[]{new ChineseLengthInputFilter(getContext(), maxLength,
                null)});

        etTruthContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every edit that leaves the counted length at or above maxLength.
                // Once the length drops below 30 the toast stops.
                int length = ChineseLengthInputFilter.calculateLength(s);
                if (length >= maxLength) {
                    ToastUtils.showToast(getContext(), "最大长度不超过15个中文");
                }
            }
        });
    }

    private void updateLeftNum() {
        int inputLength = ChineseLengthInputFilter.calculateLength(etTruthContent.getText().toString());
        // The counted units are halved for display, for example 10 units shows 5 and 7 units shows
        // 3 because of integer division. The clamp only matters if calculateLength returns a
        // negative value.
        int leftNum = inputLength / 2;
        leftNum = leftNum < 0 ? 0 : leftNum;
        tvLeftNum.setText(getString(R.string.truth_question_left_num, leftNum));
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideKeyboardAndClearFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboardAndClearFocus();
    }

    private void hideKeyboardAndClearFocus() {
        KeyboardUtils.hideSoftInput(getActivity());
        // This null check covers calls that arrive after unbind has cleared the bound view.
        if (etTruthContent != null) {
            etTruthContent.clearFocus();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears the bound views, so getTruthContent must not be called after this point.
        unbinder.unbind();
    }

    public String getTruthContent() {
        // Returns the raw text without trimming, so an empty or whitespace-only question comes
        // back unchanged.
        return etTruthContent.getText().toString();
    }
}
