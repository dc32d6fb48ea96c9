/*
 * Inflates the policy layout, points its WebView at the policy page through PrivacyWebViewClient,
 * and hands the close button's click to BrowserClickListener with this fragment.
 */
package com.wellavan.insight.sta.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellavan.insight.sta.R;

import app.browser.BrowserClickListener;
import app.settings.PrivacyWebViewClient;
import base.BaseFragment;

/**
 * The privacy policy page, hosted by MainActivity's privacy sheet and by SignInActivity.
 */
public class PrivacyPolicyFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        WebView webView = view.findViewById(R.id.wvPrivacyPolicy);
        // The client is set before loadUrl so it also handles the first page load.
        webView.setWebViewClient(new PrivacyWebViewClient());
        webView.loadUrl("https://www.vendor.example/insight-privacy");
        // The fragment is passed so the listener can act on this page when it is closed.
        view.findViewById(R.id.ibPrivacyClose).setOnClickListener(new BrowserClickListener(2, this));
        return view;
    }
}
