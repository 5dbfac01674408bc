/*
 * Holds two private flags for caching and loading, both starting true.
 */
package com.welvavan.gametoolsdwaf.MyView.NetImageLoad;

public class ImageLoadConfig {
    private boolean cacheEnabled = true;
    private boolean loadEnabled = true;
}
