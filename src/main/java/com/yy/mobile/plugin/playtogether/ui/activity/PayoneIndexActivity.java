package com.yy.mobile.plugin.playtogether.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The plug-in's own index screen (the hall). The order guides never back out of it.
 */
public class PayoneIndexActivity extends FragmentActivity {
}
