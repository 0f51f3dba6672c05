/*
 * A notice bar that shows order messages using three stacked TextViews and rolls each new message
 * in from the top. When the bar is hidden, the message goes into the centre view and the whole bar
 * slides in. When the bar is shown, the message goes into the top view and an AnimatorSet moves
 * all three views. When the set ends, the view references rotate so each name again matches its
 * position. marqueeType is set by each setMarqueeInfo call and reset to -1 when the bar hides. It
 * decides which listener a click on the bar reaches.
 */
package com.yy.mobile.plugin.playtogether.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.entity.OrderSummary;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;

public class PayoneMarqueeView extends RelativeLayout {
    /**
     * rotateTextViews swaps these references, so each name stands for a slot (top, centre,
     * bottom), not a fixed view from the layout.
     */
    private TextView topText, centerText, bottomText;
    private ImageView closeButton;
    private AnimatorSet animatorSet;
    private Animation selfShowAnim, selfHideAnim;
    private Animator.AnimatorListener animationListener;

    private View.OnClickListener closeClickListener;
    private View.OnClickListener updateClickListener;
    private View.OnClickListener enterAnchorRoomClickListener;

    private long animatorDuration = 300L, translateDuration = 300L;
    /**
     * Vertical distance between slots in pixels, 30 dp converted in the constructor.
     */
    private int slideDistance;
    /**
     * -1 means no message, and clicks do nothing. 0 is the order-update reminder from
     * setMarqueeInfo(int). Other values come from OrderSummary.status; type 2 gets a text suffix
     * and sends clicks to the room listener.
     */
    private int marqueeType = -1;

    //当前设置的公告
    private OrderSummary curMarqueeInfo;

    public PayoneMarqueeView(Context context) {
        this(context, null);
    }

    public PayoneMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PayoneMarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_payone_marquee_view, this, true);
        bindViews();

        slideDistance = DensityUtil.dpToPx(context, 30.0F);
    }

    private void bindViews() {
        topText = findViewById(R.id.payone_marquee_text_top);
        centerText = findViewById(R.id.payone_marquee_text_center);
        bottomText = findViewById(R.id.payone_marquee_text_bottom);
        closeButton = findViewById(R.id.payone_marquee_close);

        // The bar hides itself first, which resets marqueeType and plays the hide animation, and
        // only then passes the click on.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types other than 0 and 2, including -1, ignore clicks on the bar.
                switch (marqueeType) {
                    case 0:
                        if (null != updateClickListener) {
                            updateClickListener.onClick(v);
                        }
                        break;
                    case 2:
                        if (null != enterAnchorRoomClickListener) {
                            enterAnchorRoomClickListener.onClick(v);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    public void setCloseClickListener(OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    public void setUpdateClickListener(OnClickListener updateClickListener) {
        this.updateClickListener = updateClickListener;
    }

    public void setEnterAnchorRoomClickListener(OnClickListener enterAnchorRoomClickListener) {
        this.enterAnchorRoomClickListener = enterAnchorRoomClickListener;
    }

    public OrderSummary getCurMarqueeInfo() {
        return curMarqueeInfo;
    }

    /**
     * 设置订单更新提醒
     */
    public void setMarqueeInfo(int count) {
        // This overload does not change curMarqueeInfo, so getCurMarqueeInfo still returns the
        // last OrderSummary. isShown is false when the bar or any ancestor is not visible, and
        // then the text is set without rolling.
        marqueeType = 0;
        if (!isShown()) { //不带动画
            setMarqueeText(centerText, marqueeType, getResources().getString(R.string.lobby_order_updated_tip, count));
            setVisibility(VISIBLE);
        } else { //顶部的先显示，播放动画
            // Any previous roll is cancelled first: its end rotates the views, so the text goes
            // into the top view that the new set brings in.
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
            setMarqueeText(topText, marqueeType, getResources().getString(R.string.lobby_order_updated_tip, count));

            // The new set is built after the cancel, from the references as they are now, and
            // every set reuses the single listener.
            animatorSet = getAnimatorSet();
            animatorSet.addListener(getAnimationListener());
            animatorSet.start();
        }
    }

    /**
     * Keeps the summary for getCurMarqueeInfo and uses its status as the type, which controls the
     * suffix and the click routing.
     */
    public void setMarqueeInfo(@NonNull OrderSummary orderSummary) {
        curMarqueeInfo = orderSummary;
        marqueeType = orderSummary.status;
        if (!isShown()) { //不带动画
            setMarqueeText(centerText, marqueeType, orderSummary.remark);
            setVisibility(VISIBLE);
        } else { //顶部的先显示，播放动画
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
            setMarqueeText(topText, marqueeType, orderSummary.remark);

            animatorSet = getAnimatorSet();
            animatorSet.addListener(getAnimationListener());
            animatorSet.start();
        }
    }

    /**
     * Type 2 adds a fixed invitation to go and watch, matching how clicks of that type open the
     * room.
     */
    private void setMarqueeText(TextView view, int type, String text) {
        if (type != 2) {
            view.setText(text);
        } else {
            view.setText(text + ",去围观");
        }
    }

    /**
     * Top takes the old bottom view, bottom takes the old centre view, and centre takes the old
     * top view, so after a roll the names point at the views' new places.
     */
    private void rotateTextViews() {
        TextView tmp = topText;
        topText = bottomText;
        bottomText = centerText;
        centerText = tmp;
    }

    /**
     * Each animator gives only an end value, so it starts from the view's current translationY.
     * The top view settles at 0, the centre view drops one slot and becomes the new bottom, and
     * the bottom view rises to -slideDistance, ready as the next top.
     */
    private AnimatorSet getAnimatorSet() {
        ObjectAnimator topAnim = ObjectAnimator.ofFloat(topText, "translationY", 0);
        ObjectAnimator centerAnim = ObjectAnimator.ofFloat(centerText, "translationY", slideDistance);
        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomText, "translationY", -slideDistance);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(animatorDuration);
        animatorSet.playTogether(topAnim, centerAnim, bottomAnim);
        return animatorSet;
    }

    /**
     * Created once and attached to every new AnimatorSet, so all rolls share the same end
     * handling.
     */
    private Animator.AnimatorListener getAnimationListener() {
        if (animationListener == null) {
            animationListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the rotation, the view that slid out, now the bottom one, is hidden.
                    // The view moved into the top slot is made visible to receive the next
                    // message.
                    rotateTextViews();
                    bottomText.setVisibility(GONE);
                    topText.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };
        }
        return animationListener;
    }

    /**
     * Acts only when the visibility really changes, so repeated calls do not restart the slide.
     * Any value other than VISIBLE (GONE or INVISIBLE) counts as hiding and clears marqueeType, so
     * clicks are ignored until a new message arrives.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);

            clearAnimation();
            if (visibility == VISIBLE) {
                startAnimation(getSelfShowAnim());
            } else {
                marqueeType = -1;
                startAnimation(getSelfHideAnim());
            }

        }
    }

    /**
     * Created once and reused. With RELATIVE_TO_SELF, -1.0 on the y axis means one full height of
     * the bar above its place, so the bar slides down into view.
     */
    private Animation getSelfShowAnim() {
        if (selfShowAnim == null) {
            selfShowAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            selfShowAnim.setDuration(translateDuration);
        }
        return selfShowAnim;
    }

    /**
     * The reverse of the show animation: the bar moves up by its own height over
     * translateDuration.
     */
    private Animation getSelfHideAnim() {
        if (selfHideAnim == null) {
            selfHideAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
            selfHideAnim.setDuration(translateDuration);
        }
        return selfHideAnim;
    }

}
