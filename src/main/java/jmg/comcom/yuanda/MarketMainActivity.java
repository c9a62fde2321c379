/*
 * Shows the activity_market layout. MainActivity embeds this activity's window as the market page.
 */
package jmg.comcom.yuanda;

import android.os.Bundle;
import android.support.annotation.Nullable;

import jmg.comcom.yuanda.yuanda.R;

/**
 * 商城页
 */
public class MarketMainActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
    }
}
