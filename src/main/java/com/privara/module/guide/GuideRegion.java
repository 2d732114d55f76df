/*
 * A rectangular guide area that subclasses draw and that answers hit tests.
 */
package com.privara.module.guide;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 新手引导区域
 * 
 */
abstract class GuideRegion {

    Rect bounds = null;

    GuideRegion() {
        bounds = new Rect();
    }
    
    public Rect getBounds() {
        return bounds;
    }
    
    void setBounds(int x, int y, int width, int height) {
        // For example, setBounds(10, 20, 100, 50) gives the Rect (10,20)-(110,70); contains
        // includes the left and top edges but not the right and bottom ones.
        bounds.set(x, y, x + width, y + height);
    }

    public abstract void draw(Canvas canvas);

    public boolean contains(int x, int y) {
        if (bounds != null) {
            return bounds.contains(x, y);
        }
        return false;
    }

}
