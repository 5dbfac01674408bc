/*
 * Orders screenshot items newest first by lastModified; ScreenDirLoader sorts its list with it.
 */
package com.welvavan.gametoolsdwaf.Screencap;

import java.util.Comparator;

class ModifiedTimeComparator implements Comparator<ScreenDirItem>
{
	ScreenDirLoader loader = null;
	
	ModifiedTimeComparator(ScreenDirLoader loader)
	{
		this.loader = loader;
	}
	
    // Newest first
    public int compareByModified(ScreenDirItem a, ScreenDirItem b)
    {
        if (b.lastModified == a.lastModified) return 0;
        // Comparing instead of subtracting keeps large long gaps from overflowing an int. With
        // a=100 and b=200 it returns 1, so b sorts first.
        return b.lastModified > a.lastModified ? 1 : -1;
    }
    
	@Override
	public int compare(ScreenDirItem a, ScreenDirItem b)
	{
		return compareByModified(a, b);
	}

}
