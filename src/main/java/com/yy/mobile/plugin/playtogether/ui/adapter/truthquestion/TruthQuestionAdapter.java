/*
 * Supplies a list of truth questions to InfiniteLoopAdapter. This class reports the question
 * count, inflates one row layout and binds a question by its data index. getQuestionText finds the
 * question in the first completely visible row by converting that row's adapter position back to a
 * data index with toDataPosition.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.truthquestion;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.truthquestion.TruthQuestionBean;
import com.yy.mobile.plugin.playtogether.ui.adapter.InfiniteLoopAdapter;
import com.yy.mobile.util.ListUtils;

import java.util.List;

public class TruthQuestionAdapter extends InfiniteLoopAdapter {

    private List<TruthQuestionBean> questions;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuestionHolder(parent, viewType);
    }

    @Override
    public void bindDataItem(int position, RecyclerView.ViewHolder holder) {
        // bindQuestion uses this position directly as an index into questions.
        bindQuestion(position, (TruthQuestionHolder) holder);
    }

    public void setQuestions(List<TruthQuestionBean> questions) {
        this.questions = questions;
        // The list reference is kept as given, and a full refresh redraws every looping row.
        notifyDataSetChanged();
    }

    public TruthQuestionHolder createQuestionHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View itemView = layoutInflater.inflate(R.layout.item_truthquestion_list, parent, false);
        return new TruthQuestionHolder(itemView);
    }

    // Text of the question currently shown, or null if none is fully visible
    public String getQuestionText(RecyclerView recyclerView) {
        String result = null;
        int adapterPosition = findFirstCompletelyVisiblePosition(recyclerView);
        // NO_POSITION means no row is completely visible, and null is returned.
        if (adapterPosition != RecyclerView.NO_POSITION) {
            int dataPosition = toDataPosition(adapterPosition);
            // The bound and null checks make a stale position, or a null entry, return null
            // instead of throwing.
            if (dataPosition < ListUtils.size(questions)
                    && questions.get(dataPosition) != null) {
                result = questions.get(dataPosition).text;
            }
        }
        return result;
    }

    @Override
    public int getDataCount() {
        // Only the real questions are counted here, not the looping positions the adapter exposes.
        return ListUtils.size(questions);
    }

    public void bindQuestion(int position, TruthQuestionHolder holder) {
        TruthQuestionBean bean = questions.get(position);
        holder.bindQuestion(bean);
    }
}
