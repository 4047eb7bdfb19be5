package com.solvazo.labtrial.Activites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

public abstract class ReceiverFragment extends Fragment {
    /**
     * Forwards every matching local broadcast together with the action this fragment filters on.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            onBroadcastReceived(context, intent, getActionFilter());
        }
    };

    abstract void onBroadcastReceived(Context context, Intent intent, String action);

    abstract String getActionFilter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistration in onDestroy(). Overrides of either must call
        // super so the pair stays balanced.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,new IntentFilter(getActionFilter()));

    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy() runs, so no broadcast reaches the fragment after this
        // point.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
