/*
 * Supplies map tiles by reading PNG files, named by zoom and tile coordinates, from the map's tile
 * folder. It chooses file or asset storage with the same test MapConfiguration uses.
 */
package com.bridania.master.map.pro;

import android.content.res.AssetManager;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the map's 256-pixel tiles from &lt;tile directory&gt;/&lt;zoom&gt;/&lt;x&gt;/&lt;y&gt;.png,
 * in the downloaded map folder or in the assets; no tile where there is no file.
 */
public class ProTileProvider implements TileProvider {
    private final AssetManager assets;
    private final MapConfiguration config;

    public ProTileProvider(AssetManager assets, MapConfiguration config) {
        this.assets = assets;
        this.config = config;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Needs initialize to have run on the configuration; for example, x 3, y 5, zoom 2 under
        // maps/12/park reads maps/12/park/2/3/5.png.
        String path = config.getTileDirectory() + "/" + zoom + "/" + x + "/" + y + ".png";
        // usesFileSystem is checked for every tile, so it follows the disk state;
        // try-with-resources closes the stream on every path.
        try (InputStream in = config.usesFileSystem() ? new FileInputStream(new File(path)) : assets.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are passed through without decoding, and the size is always declared as
            // 256 by 256.
            return new Tile(256, 256, out.toByteArray());
        } catch (IOException e) {
            // Any missing or unreadable file yields NO_TILE, which tells the map there is no tile
            // at that position.
            return NO_TILE;
        }
    }
}
