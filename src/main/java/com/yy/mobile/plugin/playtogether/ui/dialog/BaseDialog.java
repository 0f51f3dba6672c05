/*
 * Base DialogFragment that takes its settings from a serializable Builder, which build stores in
 * the fragment arguments and onCreate reads back. show guards against showing twice and, for a
 * nonzero singleDialogType, against a second dialog of that type by registering the instance in a
 * process-wide static SparseArray. dismiss, dismissAllowingStateLoss, onCancel and onDismiss each
 * clear that entry and the pending flag, so a dialog of that type can be shown again. onStart
 * sizes the window from the builder, and a cancel is reported with the request code to the target
 * fragment or the host activity.
 */
package com.yy.mobile.plugin.playtogether.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.components.support.RxDialogFragment;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.screen.ActivityUtil;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.util.log.YLog;

import java.io.Serializable;
import java.util.Random;

/**
 * dialog base, you can call builder#getXXX in your subclass.
 */
public abstract class BaseDialog extends RxDialogFragment {

    /** sparse array cache (singleDialogType, dialogObj) */
    private static final SparseArray<BaseDialog> dialogsByType = new SparseArray<>();

    /**
     * Set by Builder.build and restored from the arguments in onCreate; it stays null if the
     * dialog was created another way, so each use checks it first.
     */
    protected Builder builder;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Only used to make up a fragment tag when none is given.
     */
    private final Random random = new Random();

    /** true - `show` was invoked and the dialog hasn't been dismissed or cancelled since. */
    private boolean showPending = false;

    @Override
    @Deprecated
    public void show(FragmentManager manager, String tag) {
        try {
            YLog.info("BaseDialog", "show, tag: %s, hashCode: %d", tag, hashCode());
            // Rejects a second show while the fragment is added or an earlier show has not been
            // dismissed yet; any exception from showing is logged, not thrown.
            if (!isAdded() && !showPending) {
                // A show kept back by another dialog of the same single type is not pending.
                showPending = registerSingleDialog();
                if (showPending) {
                    super.show(manager, tag);
                }
            } else {
                YLog.info("BaseDialog", "show, fragment is added, return");
            }
        } catch (Exception e) {
            YLog.error("BaseDialog", "show error:" + e.toString());
        }
    }

    /**
     * add dialog to single-dialog collection.
     * @return true if success.
     */
    private boolean registerSingleDialog() {
        // Type 0 means no limit, so such dialogs always register successfully.
        if (builder != null && builder.singleDialogType != 0) {
            // The map is static, so a dialog of the same type from any other instance blocks this
            // one until that one is dismissed or cancelled.
            if (dialogsByType.get(builder.singleDialogType) != null) {
                //对应的弹窗已经弹出
                return false;
            }
            dialogsByType.put(builder.singleDialogType, this);
        }
        return true;
    }

    @Override
    public void dismiss() {
        try {
            // The type slot and the pending flag are cleared before the dismiss itself, so a new
            // dialog of the same type can be shown straight away.
            unregisterSingleDialog();
            showPending = false;
            super.dismiss();
        } catch (Exception e) {
            YLog.error(this, "dismiss dialog error %s", getActivity(), e);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            unregisterSingleDialog();
            showPending = false;
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            YLog.error(this, "dismissAllowingStateLoss dialog error %s", getActivity(), e);
        }
    }

    /**
     * create dialog with dialog theme
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                boolean isHandled = false;
                // Only a press that starts outside the window is offered to onTouchOutside; if it
                // returns true the event is consumed, and the dialog's own outside-touch handling
                // does not run.
                if (event.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(getContext(), event)) {
                    isHandled = onTouchOutside();
                }
                if (!isHandled) {
                    return super.onTouchEvent(event);
                } else {
                    return true;
                }
            }

            private boolean isOutsideTouch(Context context, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The window touch slop widens the bounds, so with a slop of 24 px and an 800 px
                // wide decor view, x from -24 to 824 still counts as inside.
                int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
                View decorView = getWindow().getDecorView();
                return x < -slop || y < -slop
                        || x > (decorView.getWidth() + slop)
                        || y > (decorView.getHeight() + slop);
            }
        };
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        showPending = false; //reset flag for fast re-show.
        unregisterSingleDialog();
        // Only a cancel reports back to the listener; a plain dismiss only reaches the dismiss
        // listener.
        DialogResultListener listener = getResultListener();
        if (listener != null && builder != null) {
            listener.onDialogDismissed(builder.requestCode);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        showPending = false; //reset flag for fast re-show.
        unregisterSingleDialog();
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog, showsDialog is turned off before super so the fragment is handled as a
        // plain fragment rather than as a dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * unregister dialog from single-dialog collection
     */
    private void unregisterSingleDialog() {
        if (builder != null && builder.singleDialogType != 0) {
            dialogsByType.remove(builder.singleDialogType);
        }
    }

    /**
     * A set target fragment takes precedence; if it doesn't implement the listener, null is
     * returned and the activity is not asked.
     */
    protected DialogResultListener getResultListener() {
        Fragment target = getTargetFragment();
        if (target != null) {
            if (target instanceof DialogResultListener) {
                return (DialogResultListener) target;
            }
        } else {
            if (getActivity() instanceof DialogResultListener) {
                return (DialogResultListener) getActivity();
            }
        }

        return null;
    }

    /**
     * 接受弹窗之外的点击事件，
     * 子类可以复写并处理点击事件
     *
     * @return false -没有处理点击事件
     */
    public boolean onTouchOutside() {
        return false;
    }

    /**
     * 防止快速点击启动同一个Fragment两次。
    * */
    public void showInActivity(FragmentActivity activity) {
        showInActivity(activity, getTag());
    }

    /**
     * Does nothing for a null or no longer alive activity, or when the activity implements
     * ShowGuard and blocks the show.
     */
    public void showInActivity(FragmentActivity activity, String tag) {
        // 宿主Activity可以通过ShowGuard阻止弹窗
        if (!isActivityValid(activity)
                || (activity instanceof BaseDialog.ShowGuard) && ((BaseDialog.ShowGuard) activity).shouldBlockShow()) {
            return;
        }
        if (tag == null) {
            // A missing tag is replaced by a random integer as text, so each show still has a tag.
            tag = "" + random.nextInt();
        }
        YLog.debug(this, "dialog tag %s", tag);
        show(activity.getSupportFragmentManager(), tag);
    }

    private boolean isActivityValid(Activity act) {
        return act != null && ActivityUtil.isActivityAlive(act);
    }

    public boolean isShowPending() {
        return showPending;
    }

    /**
     * Share of screen width used when the builder has no width; on a 1080 px wide screen that is
     * 864 px.
     */
    private double widthRatio = 0.8d;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentStyleOver11);

        if (getArguments() != null) {
            // Reads the builder back from the arguments, which also brings it back after the
            // fragment is recreated.
            builder = (Builder) getArguments().getSerializable("bundleBuilder");
        }

        if (builder != null) {
            setCancelable(builder.isCancelable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // safety check. dialog == null is possible.
        if (dialog != null && builder != null) {
            // Defaults are written into the builder, so later calls to onStart reuse them and
            // getWidth and getHeight then return values.
            if (builder.width == null) {
                // default width: 0.8 * screenWidth
                builder.width = (int) (DensityUtil.getScreenWidth(getActivity()) * widthRatio);
            }
            if (builder.height == null) {
                // default height: wrap_content
                builder.height = ViewGroup.LayoutParams.WRAP_CONTENT; //自动按照布局的高度
            }
            dialog.getWindow().setLayout(builder.width, builder.height);
            // Applied to the dialog each time onStart runs, so the builder's flags override the
            // dialog's own defaults.
            dialog.setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside);
            dialog.setCancelable(builder.isCancelable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No content view by default; subclasses supply their own.
        return null;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * A host activity implementing this can stop showInActivity from showing any BaseDialog.
     */
    public interface ShowGuard {
        boolean shouldBlockShow();
    }

    /**
     * Serializable so the whole configuration can travel in the fragment arguments.
     */
    public static class Builder implements Serializable {

        //控制同一时间只能存在一个弹窗:若singleDialogType不为0，那么每种singleDialogType的弹窗同一时间都只能出现一个。
        protected int singleDialogType = 0;

        protected boolean isCancelable = true;
        /** 使用DialogFragment的show方法，只能用back键取消,设置为true时也可以实现点击外部取消*/
        protected boolean isCanceledOnTouchOutside = true;

        /**
         * Passed back unchanged to DialogResultListener when the dialog is cancelled.
         */
        protected Integer requestCode = 0;

        protected String title;
        protected Integer width;
        protected Integer height;

        /**
         * Turning cancelable off also turns off cancel-on-touch-outside; turning it on leaves that
         * setting unchanged.
         */
        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            if (!cancelable) {
                setCanceledOnTouchOutside(false);
            }
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setRequestCode(int code) {
            requestCode = code;
            return this;
        }

        /**
         * Unboxes the stored Integer, so width must first be set by setWidth or by the default
         * that onStart fills in.
         */
        public int getWidth() {
            return width;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public int getHeight() {
            return height;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setSingleDialogType(int singleType) {
            singleDialogType = singleType;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Creates the dialog through its no-argument constructor, and any failure comes back
         * wrapped in a RuntimeException.
         */
        public <T extends BaseDialog> T build(Class<T> clazz) {
            T dialog;
            try {
                dialog = clazz.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("initiate dialog failed!", e);
            }
            // The builder is both set on the instance and saved in the arguments; onCreate then
            // replaces the field with the copy read from the arguments.
            dialog.builder = this; // bind builder with dialog instance.

            Bundle args = new Bundle();
            args.putSerializable("bundleBuilder", dialog.builder);
            dialog.setArguments(args);

            return dialog;
        }
    }

    /**
     * Dialog的 返回 结果 获取。!
     * 由宿主Activity 或者 Targe Fragment实现。!
     */
    public interface DialogResultListener {
        /**
         * Called from onCancel with the builder's request code, which is 0 unless setRequestCode
         * was used.
         */
        void onDialogDismissed(int requestCode);
    }
}
