/*
 * Shows a home grid of top sites inside the fragment's main_content frame and passes the URL of a
 * tapped entry to a HomeListener, taken from the attaching activity or set through setListener.
 * onCreateView inflates the layout and builds the grid once per view creation. setupGrid reads the
 * top sites from a store shared through MainActivity, picks two or three columns by orientation
 * and adds a banner when remote config asks for one. The ad request is kept across banners, while
 * each loadAd call creates a new AdView.
 */
package com.solvazo.labtrial.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvazo.labtrial.MainActivity;
import com.solvazo.labtrial.R;
import com.solvazo.labtrial.UIView.EmptyRecyclerView;
import com.solvazo.labtrial.UIView.HomeGridAdapter;
import com.solvazo.labtrial.UIView.NinjaRelativeLayout;
import com.solvazo.labtrial.UIView.SearchEntry;
import com.solvazo.labtrial.config.RemoteConfig;
import com.solvazo.labtrial.database.AlbumStore;
import com.solvazo.labtrial.database.BrowserDatabase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    private HomeListener listener;

    private FrameLayout contentLayout;
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    private boolean initialized = false;

    public HomeFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // An activity that is not a HomeListener leaves the listener as it was, so item clicks
            // then depend on setListener.
            listener = (HomeListener) activity;
        } catch (ClassCastException ignored) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.webviewtemp,container,false);
        setHasOptionsMenu(true);

        contentLayout = (FrameLayout) v.findViewById(R.id.main_content);
        loadHomeGrid(contentLayout);
        return v;
    }

    private synchronized void loadHomeGrid(FrameLayout frame) {
        // A new home layout is inflated on each call, and it replaces whatever the frame held
        // before.
        NinjaRelativeLayout layout = (NinjaRelativeLayout) getLayoutInflater().inflate(R.layout.home, null, false);
        layout.setFlag(258);
        layout.setAlbumTitle(getString(R.string.album_title_home));
        setupGrid(layout, true);
        layout.getAlbumView().setVisibility(View.INVISIBLE);
        // With no main_content frame, the grid is built but never shown.
        if (frame == null) return;
        frame.removeAllViews();
        frame.addView(layout);
    }

    private void setupGrid(NinjaRelativeLayout layout, boolean first) {
        if (first) {
            setLoadingIndicator(View.VISIBLE);
        }
        BrowserDatabase database = new BrowserDatabase(getContext());

        // The database is open only while the history and bookmark limits, each 6, are applied;
        // top sites come from the separate store.
        database.open(false);
        new AlbumStore(getContext());

        database.prepare();
        database.limitHistory(6);
        database.limitBookmarks(6);

        // The store is a static on MainActivity, created once with the application context and
        // shared by every instance.
        if (MainActivity.topSitesStore ==null){
            MainActivity.topSitesStore = new AlbumStore(MainActivity.appContext);
        }
        List<SearchEntry> topSites = MainActivity.topSitesStore.getTopSites(6);

        List<List<SearchEntry>> items = new ArrayList<>();
        // A null result leaves the grid with no section at all.
        if (topSites != null) {
            items.add(topSites);
        }

        HomeGridAdapter adapter;

        database.close();

        // Banners appear only when the remote config value is exactly 1.
        boolean showAds = RemoteConfig.getInstance(getContext()).getShowBanMenu() == 1;

        if (showAds) {

            loadAd(layout);
        }

        EmptyRecyclerView grid = (EmptyRecyclerView) layout.findViewById(R.id.home_grid);
        TextView empty = (TextView) layout.findViewById(R.id.home_about_blank);
        grid.setEmptyView(empty);



        int orientation = getResources().getConfiguration().orientation;



        // Landscape uses three columns and portrait two, for both the grid's staggered layout and
        // the layout manager given to the adapter.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adapter = new HomeGridAdapter(getContext(), items, getActivity().getResources().getStringArray(R.array.sections));
            grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
            grid.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

            adapter.setLayoutManager(new GridLayoutManager(getContext(), 3));


        } else {
            adapter = new HomeGridAdapter(getContext(), items, getResources().getStringArray(R.array.sections));
            grid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            adapter.setLayoutManager(new GridLayoutManager(getContext(), 2));

        }

        adapter.setListener(new HomeGridAdapter.HomeGridItemListener() {
            @Override
            public void onItemClick(SearchEntry searchEntry) {
                // A listener from onAttach or setListener must be in place by the time an item is
                // clicked.
                listener.openUrl(searchEntry.getUrl());
            }

            @Override
            public void onItemLongClick(SearchEntry searchEntry) {
            }
        });



        adapter.refreshSections();
        adapter.setHeadersEnabled(false);

        grid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    private void setLoadingIndicator(int state) {

    }


    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the most recent banner; each loadAd call replaces it.
     */
    private com.google.android.gms.ads.AdView adView;
    private AdRequest adRequest;

    /**
     * Adds a new BANNER AdView, with the unit id from remote config, to the relativeLayout2
     * container. Without that container the banner is neither added nor loaded, and errors while
     * adding or loading are printed, leaving the home page without a banner.
     */
    void loadAd(View layout){

        final RelativeLayout bannerContainer=(RelativeLayout)layout.findViewById(R.id.relativeLayout2);



        adView = new com.google.android.gms.ads.AdView(getActivity());
        adView.setAdUnitId(RemoteConfig.getInstance(getContext()).getAdBanner());
        adView.setAdSize(AdSize.BANNER);

        if (bannerContainer != null) try {
            bannerContainer.addView(adView);
            // The request is built only on this fragment's first call; each new banner loads it.
            if (adRequest == null) {
                adRequest = new AdRequest.Builder()
                        .build();

            }
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
