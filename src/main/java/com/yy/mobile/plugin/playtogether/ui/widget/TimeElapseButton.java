/*
 * Button that counts down whole seconds and writes the remaining time into its own text.
 * startCountDown cancels any earlier run, then an RxJava interval ticks on the main thread, and
 * each tick decrements remainingSeconds before showing it. From 60 up it shows minutes and
 * seconds, and below that it uses timeFormat. cancelCountDown disposes the stored subscription.
 */
package com.yy.mobile.plugin.playtogether.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class TimeElapseButton extends Button {

    private String timeFormat = "%s%ds";

    private Disposable countDownDisposable;
    private int remainingSeconds = 0;

    public TimeElapseButton(Context context) {
        super(context);
        init(context);
    }

    public TimeElapseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeElapseButton(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }


    public void cancelCountDown() {
        if(countDownDisposable!=null && !countDownDisposable.isDisposed()){
            countDownDisposable.dispose();
        }
    }

    /**
     * timeFormat is applied through String.format with the seconds left as its only argument.
     */
    public void startCountDown(String timeFormat,int remainingSeconds) {
        cancelCountDown();
        this.timeFormat = timeFormat;
        this.remainingSeconds = remainingSeconds;

        // The first tick fires at once, so the first text shown is one below the start value: 125
        // shows 2 minutes 4 seconds. takeUntil reads the same field that the subscriber
        // decrements, and ends the stream once it reaches zero or less.
        Observable.interval(0,1, TimeUnit.SECONDS)
                .takeUntil(new Predicate<Long>() {
                    @Override
                    public boolean test(@NonNull Long along) {
                        return TimeElapseButton.this.remainingSeconds <= 0;
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) {
                        countDownDisposable = disposable;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long along) {
                        -- TimeElapseButton.this.remainingSeconds;
                        if( TimeElapseButton.this.remainingSeconds>=60) {
                            TimeElapseButton.this.setText((TimeElapseButton.this.remainingSeconds/60)+"分"+(TimeElapseButton.this.remainingSeconds%60)+"秒");
                        } else if (TimeElapseButton.this.remainingSeconds>=0){
                            TimeElapseButton.this.setText(String.format(TimeElapseButton.this.timeFormat, TimeElapseButton.this.remainingSeconds));
                        }
                    }
                });
    }
}
