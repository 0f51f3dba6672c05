/*
 * Callbacks for the boss's interact popup and the truth questions. Each query or send has a
 * success and a failure event, keyed by list index or order id, and one more event shows or hides
 * the interact button.
 */
package com.yy.mobile.plugin.playtogether.core.truthquestion;

import java.util.List;

/**
 * Events of the boss's interact popup and of truth questions.
 */
public interface PayoneInteractClient {

    void onQueryTruthListSuccess(int index, List<TruthQuestionBean> questions);

    void onQueryTruthListFail(int index, String msg);

    void onQueryTruthRemainSuccess(long orderId, int remain);

    void onQueryTruthRemainFail(long orderId, String msg);

    void onSendTruthQuestionSuccess(long orderId, String title);

    void onSendTruthQuestionFail(long orderId, String msg);

    void onAnswerQuestionSuccess();

    void onAnswerQuestionFail(String msg);

    void onPayoneInteractBtnVisibilityChanged(boolean visible);
}
