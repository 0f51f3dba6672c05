/*
 * Holds one RecyclerView row's TextView, found once when the holder is built, and writes a
 * question's text into it each time the row is bound.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.truthquestion;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.truthquestion.TruthQuestionBean;

public class TruthQuestionHolder extends RecyclerView.ViewHolder {
    private TextView questionText;

    public TruthQuestionHolder(View itemView) {
        super(itemView);
        // Found once here, so each later bind reuses this reference instead of searching the row
        // layout again.
        this.questionText = itemView.findViewById(R.id.item_truthquestion_text);
    }

    public void bindQuestion(TruthQuestionBean question) {
        // A null question leaves the text from the previous bind on a recycled view.
        if (question != null) {
            questionText.setText(question.text);
        }
    }
}
