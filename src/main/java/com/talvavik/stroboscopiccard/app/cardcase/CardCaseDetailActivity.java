/*
 * Shows one card of the card case. The card object, the title text and the page URL all come from
 * the Intent extras, the text fields are filled from the card, and the page is loaded into a
 * WebView. Back closes the screen, and edit opens UpdateCardCaseActivity with only the card's id.
 */
package com.talvavik.stroboscopiccard.app.cardcase;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.been.CardList;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;

/**
 * 名片详情: shows a card of the card case (its page and its fields) and opens its editor.
 * UpdateCardCaseActivity finishes this screen after a successful edit.
 */
public class CardCaseDetailActivity extends BaseActivity {

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_card_case_detail);
        Bundle extras = getIntent().getExtras();
        // The starter must put a Serializable card under "cardsBean", plus "name" and "url". The
        // card is final so that the edit listener below can read it.
        final CardList.DataBean.CardsBean cardsBean = (CardList.DataBean.CardsBean) extras.getSerializable("cardsBean");
        ((TextView) findViewById(R.id.tv_title)).setText(extras.getString("name"));
        ((TextView) findViewById(R.id.tv_job)).setText(cardsBean.getJob());
        ((TextView) findViewById(R.id.tv_company)).setText(cardsBean.getCompany());
        ((TextView) findViewById(R.id.tv_phone)).setText(cardsBean.getPhone());
        ((TextView) findViewById(R.id.tv_email)).setText(cardsBean.getEmail());
        WebView webView = (WebView) findViewById(R.id.webview);
        // Script and DOM storage are switched on so that the card page's scripts can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Because the WebView has its own WebViewClient, it loads followed links itself instead of
        // handing them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(extras.getString("url"));
        setOnClickSolveShake(findViewById(R.id.iv_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //编辑名片
        setOnClickSolveShake(findViewById(R.id.tv_edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", cardsBean.getId());
                startActivity(UpdateCardCaseActivity.class, bundle);
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
