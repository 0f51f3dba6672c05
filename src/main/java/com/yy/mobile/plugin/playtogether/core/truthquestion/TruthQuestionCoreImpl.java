/*
 * Runs the truth-question feature over the ent protocol channel. Public request methods build
 * typed requests and send them with sendEntRequest, and replies come back through the @CoreEvent
 * handlers. Those handlers filter on the truth-question service id, branch on the message subtype
 * and turn results into PayoneInteractClient notifications. Three fields are shared across the
 * handlers: open, categoryReady and lastQuestion. Guest order results and service-stop events
 * clear them, and the interact button is shown when the text-filter check passes or open is set.
 */
package com.yy.mobile.plugin.playtogether.core.truthquestion;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderManager;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.yy.mobile.plugin.playtogether.core.input.PlayTogetherTextFilter;
import com.yy.mobile.plugin.playtogether.ui.dialog.ReSendTruthQuestionDialog;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion.TruthQuestionComponent;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;
import com.garvato.core.lianmai.LianMaiAuthExInfo;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;

public class TruthQuestionCoreImpl extends AbstractBaseCore implements TruthQuestionCore {
    /**
     * Set once a category query has been answered or has failed, and cleared by resetState; until
     * then onLianMaiSwitchChanged does nothing.
     */
    private boolean categoryReady = false;
    /**
     * Set true only when a category response carries status 1, or through setOpen; it is one of
     * the two conditions that make the interact button visible.
     */
    private boolean open = false;
    /**
     * Title of the most recent send response; sendQuestion reuses it when given an empty title,
     * and anchor feedback or resetState clear it.
     */
    private String lastQuestion = "";

    public TruthQuestionCoreImpl() {
        ICoreManagerBase.addClient(this);
        TruthQuestionProtocols.registerProtocols();
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceiveWithContext(IEntProtocol protocol, EntContextV2 context) {
        // Traffic from any other service id is ignored here.
        if (protocol != null && ListUtils.isEqual(protocol.getMaxType(), TruthQuestionProtocols.ServiceIds.serviceId)) {
            Uint32 msgType = protocol.getMinType();
            YLog.debug("TruthQuestionCoreImpl", "onReceiveWithContext:, mintype:" + msgType);
            if (ListUtils.isEqual(msgType, TruthQuestionProtocols.QuestionScoreResp.protoId)) {
                handleAnswerSuccess((TruthQuestionProtocols.QuestionScoreResp) protocol);
            } else if (ListUtils.isEqual(msgType, TruthQuestionProtocols.QuestionDetailResp.protoId)) {
                // The matching request is taken from the context because the handler reads
                // questionId from it; with a missing or mismatched request the response is
                // dropped.
                IEntProtocol requestProtocol = context.getRequest();
                handleSendResponse(requestProtocol, protocol);
            } else if (ListUtils.isEqual(msgType, TruthQuestionProtocols.QuestionListResp.protoId)) {
                IEntProtocol requestProtocol = context.getRequest();
                handleQueryListResponse(requestProtocol, (TruthQuestionProtocols.QuestionListResp) protocol);
            } else if (ListUtils.isEqual(msgType, TruthQuestionProtocols.QuestionRankResp.protoId)) {
                IEntProtocol requestProtocol = context.getRequest();
                handleRemainResponse(requestProtocol, (TruthQuestionProtocols.QuestionRankResp) protocol);
            } else if (ListUtils.isEqual(msgType, TruthQuestionProtocols.QuestionStatusResp.protoId)) {
                handleCategoryResponse((TruthQuestionProtocols.QuestionStatusResp) protocol);
            }
        }
    }

    /**
     * Handles server pushes that have no originating request: question tips and anchor feedback on
     * a submitted question.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        if (protocol != null && ListUtils.isEqual(protocol.getMaxType(), TruthQuestionProtocols.ServiceIds.serviceId)) {
            Uint32 msgType = protocol.getMinType();
            YLog.debug("TruthQuestionCoreImpl", "onReceive:, mintype:" + msgType);
            if (TruthQuestionProtocols.QuestionTipResp.protoId.equals(msgType)) {
                handleQuestionPush((TruthQuestionProtocols.QuestionTipResp) protocol);
            } else if (TruthQuestionProtocols.QuestionFeedbackReq.protoId.equals(msgType)) {
                handleAnchorNotify(protocol);
            }
        }
    }

    /**
     * Maps each failed request type back to its failure callback, echoing the index or questionId
     * taken from the failed request itself.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol protocol, EntError e) {
        if (protocol != null && ListUtils.isEqual(protocol.getMaxType(), TruthQuestionProtocols.ServiceIds.serviceId)) {
            Uint32 msgType = protocol.getMinType();
            YLog.debug("TruthQuestionCoreImpl", "onError:" + msgType);
            if (TruthQuestionProtocols.QuestionInfoReq.protoId.equals(msgType)) {
                notifyClients(PayoneInteractClient.class, "onQueryTruthListFail", ((TruthQuestionProtocols.QuestionInfoReq) protocol).index, e.getMessage());
            } else if (TruthQuestionProtocols.QuestionIdReq.protoId.equals(msgType)) {
                notifyClients(PayoneInteractClient.class, "onQueryTruthRemainFail", ((TruthQuestionProtocols.QuestionIdReq) protocol).questionId, e.getMessage());
            } else if (TruthQuestionProtocols.QuestionSubmitReq.protoId.equals(msgType)) {
                // Send failures report a fixed retry message instead of the transport error text.
                notifyClients(PayoneInteractClient.class, "onSendTruthQuestionFail", ((TruthQuestionProtocols.QuestionSubmitReq) protocol).questionId, "发送失败，请稍后再试~");
            } else if (TruthQuestionProtocols.QuestionVoteReq.protoId.equals(msgType)) {
                notifyClients(PayoneInteractClient.class, "onAnswerQuestionFail", "发送失败，请稍后再试~");
            } else if (TruthQuestionProtocols.QuestionCountReq.protoId.equals(msgType)) {
                // resetState must run before categoryReady is set, because it clears that flag. A
                // failed category query therefore leaves open false and marks the category ready,
                // so visibility depends only on the text filter.
                resetState();
                categoryReady = true;
                notifyInteractVisibility(ICoreManagerBase.getCore(PlayTogetherTextFilter.class).isValidText(null));
            }
        }
    }

    /*****************************************处理协议********************************************/
    private void handleQuestionPush(TruthQuestionProtocols.QuestionTipResp tip) {
        // Shows the pushed title and tip directly in the question UI component, without touching
        // any state here.
        TruthQuestionComponent.showAnswer(tip.title, tip.tip);
    }

    private void handleAnswerSuccess(TruthQuestionProtocols.QuestionScoreResp scoreResp) {
        // No field of the score response is read; any score response counts as success.
        notifyClients(PayoneInteractClient.class, "onAnswerQuestionSuccess");
    }

    private void handleSendResponse(IEntProtocol requestInfo, IEntProtocol response) {
        // Only a submit request paired with a detail response is handled; any other pairing is
        // ignored without notifying clients.
        if (requestInfo != null && response != null && requestInfo instanceof TruthQuestionProtocols.QuestionSubmitReq && response instanceof TruthQuestionProtocols.QuestionDetailResp) {
            int code = ((TruthQuestionProtocols.QuestionDetailResp) response).code;
            // The title is stored before the result code is checked, so a rejected submission
            // still replaces lastQuestion.
            lastQuestion = ((TruthQuestionProtocols.QuestionDetailResp) response).title;
            if (code == 0) {
                notifyClients(PayoneInteractClient.class, "onSendTruthQuestionSuccess", ((TruthQuestionProtocols.QuestionSubmitReq) requestInfo).questionId, ((TruthQuestionProtocols.QuestionDetailResp) response).title);
            } else {
                String errorMsg;
                // Maps rejection codes to user messages. -1 means sensitive words, -2 to -4 ask to
                // retry later, 3 or 4 mean the question chances are used up, and 1 or 2 mean the
                // anchor's reply is still pending. Any other non-zero code shows the server's
                // content text; for example, code 7 surfaces the response content as the message.
                switch (code) {
                    case -1:
                        errorMsg = "问题含有敏感词，发送失败";
                        break;
                    case -2:
                    case -3:
                    case -4:
                        errorMsg = "发送失败，请稍后重试~";
                        break;
                    case 3:
                    case 4:
                        errorMsg = "本次服务真心话提问机会已用完";
                        break;
                    case 1:
                    case 2:
                        errorMsg = "正在等待主播回应，请勿重复发送";
                        break;
                    default:
                        errorMsg = ((TruthQuestionProtocols.QuestionDetailResp) response).content;
                        break;
                }
                notifyClients(PayoneInteractClient.class, "onSendTruthQuestionFail", ((TruthQuestionProtocols.QuestionSubmitReq) requestInfo).questionId, errorMsg);
            }
        }
    }

    private void handleQueryListResponse(IEntProtocol requestInfo, TruthQuestionProtocols.QuestionListResp listInfo) {
        // The list is reported together with the index from the original request, so listeners can
        // tell which list type it belongs to.
        if (listInfo != null && requestInfo != null && requestInfo instanceof TruthQuestionProtocols.QuestionInfoReq) {
            notifyClients(PayoneInteractClient.class, "onQueryTruthListSuccess", ((TruthQuestionProtocols.QuestionInfoReq) requestInfo).index, listInfo.questions);
        }
    }

    private void handleRemainResponse(IEntProtocol requestInfo, TruthQuestionProtocols.QuestionRankResp remainInfo) {
        if (requestInfo != null && remainInfo != null && requestInfo instanceof TruthQuestionProtocols.QuestionIdReq) {
            // The rank field works as a status code and score as the remaining count. For example,
            // rank 0 with score 3 reports onQueryTruthRemainSuccess(orderId, 3), while rank 5
            // reports a query failure.
            int code = remainInfo.rank;
            if (code!=0) {
                notifyClients(PayoneInteractClient.class, "onQueryTruthRemainFail", ((TruthQuestionProtocols.QuestionIdReq) requestInfo).questionId, "查询失败");
            } else {
                final long orderId = ((TruthQuestionProtocols.QuestionIdReq) requestInfo).questionId;
                YLog.debug("TruthQuestionCoreImpl", "onQueryTruthRemainResp->orderId:" + orderId + ",remain:" + remainInfo.score);
                notifyClients(PayoneInteractClient.class, "onQueryTruthRemainSuccess", orderId, remainInfo.score);
            }
        }
    }

    private void handleCategoryResponse(TruthQuestionProtocols.QuestionStatusResp ready) {
        // A null status clears all state without notifying visibility.
        if (ready == null) {
            resetState();
        } else {
            YLog.debug("TruthQuestionCoreImpl", "onQueryTruthCategoryResp->isOpen:" + ready.status);
            // Only status 1 opens the feature; every other value closes it.
            open = ready.status == 1;
            categoryReady = true;
            notifyInteractVisibility(ICoreManagerBase.getCore(PlayTogetherTextFilter.class).isValidText(null));
        }
    }

    /**
     * Handles the anchor's reaction to a submitted question. Count 0 opens the resend dialog with
     * the request token, 1 shows a received toast, -1 shows a refused toast, and any other count
     * only clears lastQuestion.
     */
    private void handleAnchorNotify(IEntProtocol protocol) {
        if (protocol != null && protocol instanceof TruthQuestionProtocols.QuestionFeedbackReq) {
            // lastQuestion is cleared for every feedback, whatever its count.
            lastQuestion = "";
            switch (((TruthQuestionProtocols.QuestionFeedbackReq) protocol).count) {
                case 0:
                    ReSendTruthQuestionDialog.show(((TruthQuestionProtocols.QuestionFeedbackReq) protocol).token);
                    break;
                case 1:
                    ActivityHelper.showToast(R.string.payone_truth_anchor_receive);
                    break;
                case -1:
                    // The refusal toast needs a live activity; if there is no top activity,
                    // nothing is shown.
                    Context context = ActivityHelper.getTopActivity();
                    if (context != null) {
                        Toast.makeText(context, context.getString(R.string.payone_truth_anchor_refuse), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void answerQuestion(String truthDetailId, int accept) {
        TruthQuestionProtocols.QuestionVoteReq req = new TruthQuestionProtocols.QuestionVoteReq();
        req.name = truthDetailId;
        req.index = accept;
        sendEntRequest(req);
    }

    @Override
    public void sendQuestion(long orderId, String title, String content) {
        final TruthQuestionProtocols.QuestionSubmitReq req = new TruthQuestionProtocols.QuestionSubmitReq();
        req.questionId = orderId;
        // A null or empty title resends the previous question. If lastQuestion has been cleared,
        // the request carries an empty title.
        if (TextUtils.isEmpty(title)) { // 代表重新发送上一次的提问
            req.title = lastQuestion;
        } else {
            req.title = title;
        }
        req.content = content;
        sendEntRequest(req);
    }

    @Override
    public void queryTruthList(int type) {
        final TruthQuestionProtocols.QuestionInfoReq req = new TruthQuestionProtocols.QuestionInfoReq();
        req.index = type;
        sendEntRequest(req);
    }

    @Override
    public void queryTruthRemain(long orderId) {
        final TruthQuestionProtocols.QuestionIdReq req = new TruthQuestionProtocols.QuestionIdReq();
        req.questionId = orderId;
        sendEntRequest(req);
    }

    /**
     * Visibility is published first from the current state, and the category reply or its error
     * updates it again later. The type is carried in the count field.
     */
    public void queryTruthCategory(int type) {
        YLog.debug("TruthQuestionCoreImpl", "queryTruthCategory:" + type);
        notifyInteractVisibility(ICoreManagerBase.getCore(PlayTogetherTextFilter.class).isValidText(null));
        final TruthQuestionProtocols.QuestionCountReq req = new TruthQuestionProtocols.QuestionCountReq();
        req.count = type;
        sendEntRequest(req);
    }

    @Override
    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean isLastQuestionEmpty() {
        return TextUtils.isEmpty(lastQuestion);
    }

    @Override
    public boolean canShowInteractButton() {
        return open || ICoreManagerBase.getCore(PlayTogetherTextFilter.class).isValidText(null);
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStop(long uid) {
        resetState();
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void onOrderActionResult(GuestOrderProtocols.StateSyncResp stateInfo, OrderSubmitInfo submitInfo) {
        if (submitInfo != null && stateInfo != null && stateInfo.resultCode == 0) {
            if (submitInfo.type == 2) {
                resetState();
                queryTruthCategory(LiveGuestOrderManager.getCategoryId(submitInfo.orderUid));
            } else if (submitInfo.type == 4) {
                resetState();
            }
        }
    }

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onLianMaiSwitchChanged(boolean isOpen, LianMaiAuthExInfo lianMaiAuthInfo) {
        // Before a category result arrives, link-mic switches do not affect the button.
        if(categoryReady) {
            // Here visibility depends only on the switch being on with an authorized auth info,
            // not on open or the text filter. For example, isOpen true with a null auth info hides
            // the button.
            if (isOpen && lianMaiAuthInfo != null && lianMaiAuthInfo.authorized) {
                notifyInteractVisibility(true);
            } else {
                notifyInteractVisibility(false);
            }
        }
    }

    /**
     * Shows the button when either the passed check or open is true. For example, false with open
     * true gives visible, and false with open false gives hidden.
     */
    private void notifyInteractVisibility(boolean isValidText) {
        YLog.debug("TruthQuestionCoreImpl", "setPayoneInteractBtnVisibility->" + isValidText);
        if (isValidText || isOpen()) {
            notifyClients(PayoneInteractClient.class, "onPayoneInteractBtnVisibilityChanged", true);
        } else {
            notifyClients(PayoneInteractClient.class, "onPayoneInteractBtnVisibilityChanged", false);
        }
    }

    /**
     * Clears state without notifying clients, so callers that need the button updated notify
     * separately.
     */
    private void resetState() {
        lastQuestion = "";
        open = false;
        categoryReady = false;
    }
}
