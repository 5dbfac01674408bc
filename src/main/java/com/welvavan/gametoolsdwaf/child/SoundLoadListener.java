/*
 * Stores the loaded shutter sound's id on its ScreenCapPlugin and plays it once. This lets the
 * first screenshot still get a sound, and later ones reuse the id.
 */
package com.welvavan.gametoolsdwaf.child;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener
{
    final ScreenCapPlugin 	owner;
    SoundLoadListener(final ScreenCapPlugin owner) {
        this.owner = owner;
    }
    @Override
    public void onLoadComplete (SoundPool pool, int id, int status) {
        owner.soundId = id;
        pool.play (owner.soundId, 0.8f, 0.8f, 0, 0, 1.0f);
    }
}
