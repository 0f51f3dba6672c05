package com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion;

import android.support.v4.app.Fragment;

/**
 * A page of the truth-question popup. It reports to the popup through its callback, e.g. to
 * switch between the question list and the free input.
 */
public abstract class BaseTruthQuestionFragment extends Fragment {

    protected ResultCallback callback;

    public boolean isPageHidden() {
        return isHidden();
    }

    public interface ResultCallback {
        void onResult(int type);
    }

    public static class Builder {
        private ResultCallback callback;

        public Builder setCallback(ResultCallback callback) {
            this.callback = callback;
            return this;
        }

        public <T extends BaseTruthQuestionFragment> T create(Class<T> type) {
            try {
                T fragment = type.newInstance();
                fragment.callback = callback;
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
