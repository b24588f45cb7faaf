/*
 * A self-contained clickable banner. Both constructors inflate the banner layout into this
 * RelativeLayout and then call setAction, so every instance, whether built in code or from XML,
 * opens the same fixed web address when tapped.
 */
package com.welvotor.english.pronunciation.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvotor.english.pronunciation.R;

public class AdsBinanceView extends RelativeLayout{

    Context mContext;

    public AdsBinanceView(Context context) {
        super(context);

        mContext = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.ads_binance, this, true);

        setAction();
    }

    public AdsBinanceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.ads_binance, this, true);

        setAction();
    }

    public void setAction(){
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap hands an ACTION_VIEW intent to whichever app handles web links, so
                // mContext must be able to start activities.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.binance.com/en/trade/BTC_USDT?ref=REFERRAL_CODE"));
                mContext.startActivity(intent);
            }
        });

    }
}
