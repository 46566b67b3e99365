// Stand-in for the AMap SDK's TileOverlay: a tile layer kept in the map's layer list; no tiles are fetched.
package com.amap.api.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final UrlTileProvider tileProvider;
    private boolean visible;

    // Created by the map, which passes the list this layer lives in.
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.owner = owner;
        this.tileProvider = options.tileProvider;
        this.visible = options.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
