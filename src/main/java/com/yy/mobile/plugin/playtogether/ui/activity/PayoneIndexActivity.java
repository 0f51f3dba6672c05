package com.yy.mobile.plugin.playtogether.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.fragment.PlayTogetherFragment;

/**
 * The plug-in's own index screen: the hall (PlayTogetherFragment). The order guides never back out
 * of it.
 */
public class PayoneIndexActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payone_index);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.payone_index_container, new PlayTogetherFragment()).commit();
        }
    }
}
