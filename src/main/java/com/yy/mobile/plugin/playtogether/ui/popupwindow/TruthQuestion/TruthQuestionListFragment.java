/*
 * Lists one category's truth questions for the boss to pick from, and hands off to the free-input
 * page by calling the callback with result 1. onCreateView registers the fragment for core events
 * and asks TruthQuestionCore for the list. The reply arrives in onQueryTruthListSuccess, and
 * onDestroyView unregisters. Each new view therefore triggers a new query.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.truthquestion.PayoneInteractClient;
import com.yy.mobile.plugin.playtogether.core.truthquestion.TruthQuestionBean;
import com.yy.mobile.plugin.playtogether.core.truthquestion.TruthQuestionCore;
import com.yy.mobile.plugin.playtogether.ui.adapter.truthquestion.TruthQuestionAdapter;

import java.util.List;

/**
 * The boss picks a question of the category's list; the tip below opens the free input.
 */
public class TruthQuestionListFragment extends BaseTruthQuestionFragment {

    private final TruthQuestionAdapter adapter = new TruthQuestionAdapter();
    private RecyclerView list;
    /**
     * Set only by newInstance and kept in a plain field, not in the fragment arguments.
     */
    private int categoryId;

    public static TruthQuestionListFragment newInstance(int categoryId, ResultCallback callback) {
        // The Builder creates the instance by reflection and sets its callback; categoryId is set
        // afterwards, before onCreateView reads it for the query.
        TruthQuestionListFragment fragment = new Builder().setCallback(callback).create(TruthQuestionListFragment.class);
        fragment.categoryId = categoryId;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_truth_question_list, container, false);
        list = view.findViewById(R.id.rv_truth_question_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        view.findViewById(R.id.tv_truth_question_input).setOnClickListener(v -> callback.onResult(1));
        // Registering before the query means a reply delivered during queryTruthList itself
        // already finds this client.
        ICoreManagerBase.addClient(this);
        ICoreManagerBase.getCore(TruthQuestionCore.class).queryTruthList(categoryId);
        return view;
    }

    @CoreEvent(coreClientClass = PayoneInteractClient.class)
    public void onQueryTruthListSuccess(int index, List<TruthQuestionBean> questions) {
        // index carries the category the reply answers; a list for any other category is ignored.
        if (index == categoryId) {
            adapter.setQuestions(questions);
        }
    }

    /** The question shown first in the list; null before the list came. */
    public String getSelectedQuestion() {
        // Reads through the RecyclerView, so it needs the view: list is null before onCreateView.
        return adapter.getQuestionText(list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ICoreManagerBase.removeClient(this);
    }
}
