/*
 * Click handler that shows the photo zoom dialog by calling AdaptadorNinos.zoomImage with the
 * holder and the list position stored when the handler was created.
 */
package com.zallalio.casascuidado.adapters;

import android.view.View;

class AdaptadorNinosZoomListener implements View.OnClickListener {
    final AdaptadorNinos adapter;
    final AdaptadorNinos.NinoViewHolder holder;
    final int position;

    AdaptadorNinosZoomListener(AdaptadorNinos adapter, AdaptadorNinos.NinoViewHolder holder, int position){
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.zoomImage(holder,position);
    }
}
