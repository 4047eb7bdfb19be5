/*
 * Holds a list row as it is, adding no view lookups or state to the base RecyclerView holder.
 */
package com.solvazo.labtrial.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class BasicViewHolder extends RecyclerView.ViewHolder {

    public BasicViewHolder(View v) {
        super(v);
    }
}
