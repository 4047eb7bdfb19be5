/*
 * Supplies an empty main_content frame that an AlbumPageListener host fills through showContent.
 * The host comes from the attaching activity or from setHost. showContent is called again on view
 * creation, resume, pause and host change, whenever both host and frame exist, so the host's
 * content follows this fragment's frame.
 */
package com.solvazo.labtrial.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.solvazo.labtrial.R;
import com.solvazo.labtrial.UIView.AlbumPageListener;

public class WebViewFragment extends android.support.v4.app.Fragment implements View.OnClickListener{
    private AlbumPageListener host;

    private FrameLayout contentLayout;
    private boolean initialized = false;

    public WebViewFragment() {
        super();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (host != null && contentLayout != null) {
                host.showContent(contentLayout);
            }

            WebView.class.getMethod("onPause");
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // An activity that is not a host leaves the host unset until setHost is called.
            host = (AlbumPageListener) activity;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // An activity that is no host, with none set, gets nothing shown yet.
        if (host != null) {
            host.showContent(contentLayout);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.webviewtemp,container,false);
        setHasOptionsMenu(true);

        contentLayout = (FrameLayout) v.findViewById(R.id.main_content);
        if (host != null) {
            host.showContent(contentLayout);
        }
        return v;
    }


    public void setHost(AlbumPageListener host) {
        this.host = host;
        if (host != null && contentLayout != null) {
            host.showContent(contentLayout);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Null until onCreateView has run.
     */
    public FrameLayout getContentLayout() {
        return contentLayout;
    }
}
