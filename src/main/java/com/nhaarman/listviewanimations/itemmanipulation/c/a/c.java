package com.nhaarman.listviewanimations.itemmanipulation.c.a;

import android.view.View;

/**
 * Receives the views handled by {@link b}.
 */
public interface c extends com.nhaarman.listviewanimations.itemmanipulation.c.b {

    /**
     * Called with a view handled by {@link b#b(View, int)}.
     * 
     * @param view     the handled view
     * @param position its position
     */
    public void a(View view, int position);

}
