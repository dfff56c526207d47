/*
 * Holds its item view only; it binds no data and registers no listeners.
 */
package com.dramerio.quizoptions.adapter.generalFragmentHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GeneralFragmentLogoHolder extends RecyclerView.ViewHolder {
    public GeneralFragmentLogoHolder(View itemView) {
        super(itemView);
    }
}
