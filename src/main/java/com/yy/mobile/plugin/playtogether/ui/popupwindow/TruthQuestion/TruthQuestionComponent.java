/*
 * Shows a popup for a truth-question exchange in one of two modes, chosen by the arguments that
 * readArguments loads in onCreate. In sender mode (isBoss true), a question list page and a
 * free-input page are child fragments swapped inside one container. The send button takes the
 * visible page's text, checks it for high-sensitivity words and passes it to
 * TruthQuestionCore.sendQuestion. In answer mode, the received question is shown with answer and
 * refuse buttons that call answerQuestion with 1 or 0, and back presses and outside touches cannot
 * close the dialog. Results come back as core events while the component is registered between
 * onCreateView and onDestroyView: success or a service stop dismisses the popup, and failure
 * re-enables the buttons.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.yy.mobile.memoryrecycle.views.YYRelativeLayout;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.LiveGuestPlayTogetherStateProto;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.core.truthquestion.TruthQuestionCore;
import com.yy.mobile.plugin.playtogether.core.truthquestion.PayoneInteractClient;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.widget.toast.CustomToast;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;

public class TruthQuestionComponent extends BasePopupComponent {

    private static final String TAG = "TruthQuestionComponent";
    // page types
    private static final int TYPE_CHOOSE_TRUTH = 0;
    private static final int TYPE_INPUT_QUESTION = 1;
    private static final int TYPE_BOSS_ANSWERING = 2;
    @BindView(R.id.rl_truth_question_content) YYRelativeLayout rlTruthQuestionContent;
    @BindView(R.id.rl_anchor_answer) RelativeLayout rlAnchorAnswer;
    @BindView(R.id.tv_send_question) TextView tvSendQuestion;
    @BindView(R.id.tv_refuse_answer) TextView tvRefuseAnswer;
    @BindView(R.id.tv_answer) TextView tvAnswer;
    @BindView(R.id.tv_title) TextView tvTitle;
    /**
     * Defaults to true, but once arguments exist it is replaced by the bundle value, which reads
     * as false if the key is absent.
     */
    private boolean isBoss = true;

    private Unbinder unbinder;
    private TruthQuestionListFragment listFragment;
    private InputTruthQuestionComponent inputFragment;
    private AnswerTruthQuestionComponent answerFragment;

    /**
     * Filled from arguments; in answer mode showPopup passes orderId 0 and categoryId 0, and in
     * sender mode questionContent is null.
     */
    private String truthDetailId;
    private String questionContent;
    private int categoryId;
    private long orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateDialog and onCreateView, because both branch on isBoss.
        readArguments();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Answer mode only: setCancelable(false) blocks back and outside-touch cancelling, and the
        // key listener also consumes the back key.
        if (!isBoss) {
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Returning true swallows the first back-key event (repeat count 0); other
                    // keys fall through to normal handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        // Runs before the fragment's view is placed in the dialog, which is required for window
        // features to take effect.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        Configuration config = getContext().getResources().getConfiguration();
        // Only in portrait is the window resized for the soft keyboard, so the input page is laid
        // out above it.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();

            WindowManager.LayoutParams windowParams = window.getAttributes();
            // A dim amount of 0 removes the darkening behind the dialog; this is applied once the
            // window attributes exist in onStart.
            windowParams.dimAmount = 0f;
            window.setAttributes(windowParams);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_truth_question, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registers this component so its @CoreEvent methods receive callbacks; removeClient in
        // onDestroyView undoes it.
        ICoreManagerBase.addClient(this);
        if (!isBoss) {
            // In answer mode the content container is fixed at 95dp high; if it has no layout
            // params yet, new ones are built with full width.
            ViewGroup.LayoutParams params = rlTruthQuestionContent.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dpToPx(getContext(), 95f));
            } else {
                params.height = DensityUtil.dpToPx(getContext(), 95f);
            }
            rlTruthQuestionContent.setLayoutParams(params);
        }
        showPage(isBoss ? TYPE_CHOOSE_TRUTH : TYPE_BOSS_ANSWERING);
        return view;
    }

    private void readArguments() {
        if (getArguments() != null) {
            this.isBoss = getArguments().getBoolean("isBossSendQuestion");
            this.truthDetailId = getArguments().getString("truthDetailId");
            this.categoryId = getArguments().getInt("categoryid");
            this.orderId = getArguments().getLong("orderId");
            this.questionContent = getArguments().getString("questionContent");
        }
    }

    private void showPage(int type) {
        // The answer/refuse row appears only on the answer page, and the send button only on the
        // two sender pages.
        rlAnchorAnswer.setVisibility(type == TYPE_BOSS_ANSWERING ? View.VISIBLE : View.GONE);
        tvSendQuestion.setVisibility(type == TYPE_BOSS_ANSWERING ? View.GONE : View.VISIBLE);
        switch (type) {
            case TYPE_CHOOSE_TRUTH:
                showListPage();
                break;
            case TYPE_INPUT_QUESTION:
                showInputPage();
                break;
            case TYPE_BOSS_ANSWERING:
                showAnswerPage();
                break;
        }
    }

    /**
     * Hides every child page created so far, so only the page shown next is visible;
     * onSendQuestion relies on this through isPageHidden.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (listFragment != null) {
            transaction.hide(listFragment);
        }
        if (inputFragment != null) {
            transaction.hide(inputFragment);
        }
        if (answerFragment != null) {
            transaction.hide(answerFragment);
        }
    }


    private void showInputPage() {
        tvTitle.setText(getString(R.string.truth_question_input_title));
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        hideFragments(transaction);
        // Each page fragment is created and added once, then reused by showing and hiding it on
        // later visits.
        if (inputFragment == null) {
            // The callback ignores its type argument: any result from the input page returns to
            // the list page.
            inputFragment = InputTruthQuestionComponent
                    .newInstance(new BaseTruthQuestionFragment.ResultCallback() {
                        @Override
                        public void onResult(int type) {
                            showPage(TYPE_CHOOSE_TRUTH);
                        }
                    });
            transaction.add(R.id.rl_truth_question_content, inputFragment);
        }
        // commitAllowingStateLoss keeps the commit from throwing if the host state has already
        // been saved.
        transaction.show(inputFragment).commitAllowingStateLoss();
    }

    private void showListPage() {
        tvTitle.setText(getString(R.string.truth_question_choose_title));
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (listFragment == null) {
            // Any result from the list page switches to the input page.
            listFragment = TruthQuestionListFragment
                    .newInstance(categoryId, new BaseTruthQuestionFragment.ResultCallback() {
                        @Override
                        public void onResult(int type) {
                            showPage(TYPE_INPUT_QUESTION);
                        }
                    });
            transaction.add(R.id.rl_truth_question_content, listFragment);
        }
        transaction.show(listFragment).commitAllowingStateLoss();
    }

    private void showAnswerPage() {
        tvTitle.setText(getString(R.string.truth_question_answer_title));
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (answerFragment == null) {
            // The answer page receives the question text that came in through the arguments.
            answerFragment = AnswerTruthQuestionComponent.newInstance(questionContent);
            transaction.add(R.id.rl_truth_question_content, answerFragment);
        }
        transaction.show(answerFragment).commitAllowingStateLoss();
    }

    @OnClick(R.id.tv_close)
    void onClickClose() {
        // Closing in answer mode also sends a refusal (0) before dismissing; in sender mode it
        // just dismisses.
        if (!isBoss) {
            ICoreManagerBase.getCore(TruthQuestionCore.class).answerQuestion(truthDetailId, 0);
        }
        dismiss();
    }

    @OnClick(R.id.tv_refuse_answer)
    void onClickRefuseAnswer() {
        // Both buttons stay disabled until onAnswerQuestionFail re-enables them;
        // onAnswerQuestionSuccess dismisses instead.
        ICoreManagerBase.getCore(TruthQuestionCore.class).answerQuestion(truthDetailId, 0);
        tvRefuseAnswer.setEnabled(false);
        tvAnswer.setEnabled(false);
    }

    @OnClick(R.id.tv_answer)
    void onClickAnswer() {
        // Sends 1 for an accepted answer, where refusal and close send 0.
        PlayTogetherStat.report("0051");
        ICoreManagerBase.getCore(TruthQuestionCore.class).answerQuestion(truthDetailId, 1);
        tvRefuseAnswer.setEnabled(false);
        tvAnswer.setEnabled(false);
    }

    @OnClick(R.id.tv_send_question)
    void onSendQuestion() {
        String content = null;
        // The list page is checked first, then the input page. If neither exists or is visible,
        // content stays null and the empty-input toast is shown.
        if (listFragment != null && !listFragment.isPageHidden()) {
            PlayTogetherStat.report("0049");
            content = listFragment.getSelectedQuestion();
        } else if (inputFragment != null && !inputFragment.isPageHidden()) {
            PlayTogetherStat.report("0050");
            content = inputFragment.getTruthContent();
        }

        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), getString(R.string.payone_not_input_truth), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Text containing a high-sensitivity word is refused locally and never reaches
            // sendQuestion.
            if (ICoreManagerBase.getCore(ISensitiveWordsCore.class)
                    .containHighSensitiveWord(content)) {
                Toast.makeText(getContext(), getString(R.string.payone_truth_contain_sensitiveword),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                ICoreManagerBase.getCore(TruthQuestionCore.class)
                        .sendQuestion(orderId, truthDetailId, content);
                // Disabled to stop repeat sends while the request is pending;
                // onSendTruthQuestionFail re-enables it.
                tvSendQuestion.setEnabled(false);
            }
        }
    }

    @CoreEvent(coreClientClass = PayoneInteractClient.class)
    public void onSendTruthQuestionSuccess(long orderId, String truthId) {
        // Events for other orders are ignored, so only the popup that sent this order's question
        // reacts.
        if (this.orderId == orderId) {
            dismiss();
            CustomToast.makeTextWithIcon(getContext(), R.drawable.ico_comment_sub, "发送成功", 300).show();
        }
    }

    @CoreEvent(coreClientClass = PayoneInteractClient.class)
    public void onSendTruthQuestionFail(long orderId, String errorMsg) {
        // Same order filter as success; the server message is shown and the send button becomes
        // usable again.
        if (this.orderId == orderId) {
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            tvSendQuestion.setEnabled(true);
        }
    }


    /**
     * These events carry no id, so any answer result delivered while registered acts on this
     * popup.
     */
    @CoreEvent(coreClientClass = PayoneInteractClient.class)
    public void onAnswerQuestionSuccess() {
        dismiss();
    }

    @CoreEvent(coreClientClass = PayoneInteractClient.class)
    public void onAnswerQuestionFail(String errorMsg) {
        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        tvAnswer.setEnabled(true);
        tvRefuseAnswer.setEnabled(true);
    }

    /**
     * The orderId parameter is not compared, so a stop for any order dismisses the popup.
     */
    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStop(long orderId) {
        YLog.info(TAG, "notifyServiceStop");
        dismiss();
    }

    /**
     * No order id is checked here either; null states are skipped before the state value is
     * compared.
     */
    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStatus(LiveGuestPlayTogetherStateProto state) {
        // state 2: service stopped
        if (state != null && state.state == 2) {
            YLog.info(TAG, "notifyServiceStatus->stop");
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbind means no event callback runs after the bound views are
        // released.
        ICoreManagerBase.removeClient(this);
        unbinder.unbind();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Uses the current top activity; if it is null, showFromActivity does nothing.
     */
    public static void showSendQuestion(long orderId, int categoryId, String truthDetailId) {
        showFromActivity(ActivityHelper.getTopActivity(), orderId, categoryId, truthDetailId);
    }

    public static void showFromActivity(FragmentActivity context, long orderId, int categoryId, String truthDetailId) {
        if (context != null) {
            // Sender mode has no question text yet, so null is passed for questionContent.
            showPopup(context, true, orderId, truthDetailId, categoryId, null);
        }
    }

    public static void showAnswer(String truthDetailId, String questionContent) {
        showAnswerFromActivity(ActivityHelper.getTopActivity(), truthDetailId, questionContent);
    }

    public static void showAnswerFromActivity(FragmentActivity context, String truthDetailId,
                                              String questionContent) {
        if (context != null) {
            // Answer mode has no order or category, so both are passed as 0.
            showPopup(context, false, 0, truthDetailId, 0, questionContent);
        }
    }

    private static void showPopup(@NonNull FragmentActivity activity, boolean isBoss, long orderId,
                                  String truthId, int categoryId, String questionContent) {
        YLog.info(TAG, "showTruthQuestionPop->isBoss:" + isBoss);
        TruthQuestionComponent component = new TruthQuestionComponent();
        Bundle args = new Bundle();
        // These keys must match the ones readArguments reads exactly, including the lowercase
        // "categoryid".
        args.putBoolean("isBossSendQuestion", isBoss);
        args.putString("truthDetailId", truthId);
        args.putInt("categoryid", categoryId);
        args.putLong("orderId", orderId);
        args.putString("questionContent", questionContent);
        component.setArguments(args);
        // Each call creates a new instance and shows it under an empty fragment tag.
        component.show(activity.getSupportFragmentManager(), "");
    }

}
