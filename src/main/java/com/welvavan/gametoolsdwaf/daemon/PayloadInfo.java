/*
 * Plain holder for a label, a raw file list and a source string, each null until set.
 */
package com.welvavan.gametoolsdwaf.daemon;

import java.util.List;

class PayloadInfo {
    public String label = null;
    public List files = null;
    public String source = null;
}
