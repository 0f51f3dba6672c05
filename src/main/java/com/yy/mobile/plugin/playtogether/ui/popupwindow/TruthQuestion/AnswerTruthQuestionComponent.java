/*
 * A page that only displays one question's text, passed in through the fragment arguments so that
 * it is still there when the system recreates the fragment.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;

/**
 * The anchor's page: the question the boss asked. Answer and refuse are the popup's buttons.
 */
public class AnswerTruthQuestionComponent extends Fragment {

    public static AnswerTruthQuestionComponent newInstance(String questionContent) {
        AnswerTruthQuestionComponent fragment = new AnswerTruthQuestionComponent();
        Bundle args = new Bundle();
        // The key written here must match the one onCreateView reads back.
        args.putString("questionContent", questionContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_answer_question, container, false);
        // The layout's root must be a TextView or the cast above throws. getArguments returns
        // non-null only for fragments made by newInstance.
        view.setText(getArguments().getString("questionContent"));
        return view;
    }
}
