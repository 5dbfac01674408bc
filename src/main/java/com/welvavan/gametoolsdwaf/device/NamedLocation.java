/*
 * Plain holder for a named coordinate pair, which AppUtil.loadLocation fills from prefs.
 */
package com.welvavan.gametoolsdwaf.device;

public class NamedLocation
{
    public String name;
    public double latitude;
    public double longitude;
}
