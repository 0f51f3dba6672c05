package com.yy.mobile.plugin.playtogether.core.truthquestion;

import com.garvato.core.IBaseCore;

/**
 * Truth questions during a service: the boss asks the anchor, the anchor answers or refuses.
 */
public interface TruthQuestionCore extends IBaseCore {

    /** The anchor's answer to a pushed question: accept 1 answers, 0 refuses. */
    void answerQuestion(String truthDetailId, int accept);

    /** The boss sends a question; an empty title resends the last one. */
    void sendQuestion(long orderId, String title, String content);

    void queryTruthList(int type);

    void queryTruthRemain(long orderId);

    void setOpen(boolean open);

    boolean isOpen();

    boolean isLastQuestionEmpty();

    boolean canShowInteractButton();
}
