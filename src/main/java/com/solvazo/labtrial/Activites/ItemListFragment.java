/*
 * Shows a shared download list in a vertical RecyclerView, adds a banner ad when remote config
 * allows it, and scrolls the list when a matching local broadcast arrives. The superclass
 * registers the receiver in onCreate under the action from getActionFilter and drops it in
 * onDestroy. onCreateView builds the list and banner, and onResume/onPause forward to the banner.
 */
package com.solvazo.labtrial.Activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.solvazo.labtrial.R;
import com.solvazo.labtrial.adapters.DownloadListAdapter;
import com.solvazo.labtrial.config.RemoteConfig;
import com.solvazo.labtrial.dialogs.AdHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * A fragment representing a list of Items.
 */
public class ItemListFragment extends ReceiverFragment implements AdapterView.OnItemClickListener {


    private AdView adView;
    private static AdRequest adRequest;
    private String argument1;
    private String argument2;
    private ItemClickListener listener;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    public ItemListFragment() {
    }

    /**
     * The "param1" and "param2" keys must match the reads in onCreate(Bundle).
     */
    public static ItemListFragment newInstance(String param1, String param2) {
        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must stay: the superclass registers the local broadcast receiver here.
        super.onCreate(savedInstanceState);

        // Arguments are absent when the bare constructor was used, leaving both fields null.
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDestroy() {
        // Must stay: the superclass unregisters the receiver here.
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_itemr, container, false);

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);

        if (AdHolder.adTarget == null) {
            // The adapter lives in a static holder, so later fragment instances reuse it.
            AdHolder.adTarget = new DownloadListAdapter(getActivity(), recyclerView);
        }

        adapter = AdHolder.adTarget;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RemoteConfig remoteConfig = RemoteConfig.getInstance(getContext());
        // When this is false, adView stays null and the onResume/onPause forwarding does nothing.
        if (remoteConfig.isShowBanVideo())
            setupAdView(view);


        return view;
    }

    void setupAdView(View view) {

        // If the layout lacks this view, the AdView is created but never attached or loaded.
        RelativeLayout relativeLayout= (RelativeLayout) view.findViewById(R.id.relativeLayout2);

        this.adView = new AdView(getActivity());
        this.adView.setAdUnitId(RemoteConfig.getInstance(getContext()).getAdBanner());
        this.adView.setAdSize(AdSize.BANNER);
      if (relativeLayout != null) {
            try {
                relativeLayout.addView(this.adView);
                // The request is static and built once; every banner set up loads it.
                if (adRequest == null) {
                    ItemListFragment.adRequest = new AdRequest.Builder().build();
                }
                this.adView.loadAd(ItemListFragment.adRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (null != listener) {
        }
    }

    @Override
    void onBroadcastReceived(Context context, Intent intent, String action) {
        // The receiver is registered in onCreate, before onCreateView sets recyclerView, so a
        // broadcast can arrive while this is still null.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount());
        }

    }

    @Override
    String getActionFilter() {
        // ReceiverFragment registers for this action, so only local broadcasts carrying this
        // class's fully qualified name reach onBroadcastReceived.
        return ItemListFragment.class.getName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is non-null only after setupAdView() ran.
        if (this.adView != null)
            this.adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.adView != null) {
            this.adView.pause();
        }
    }


    public interface ItemClickListener {

    }
}
