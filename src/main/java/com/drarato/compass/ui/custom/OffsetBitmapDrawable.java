/*
 * A bitmap drawable that draws its bitmap moved vertically by an amount computed from the canvas
 * height.
 */
package com.drarato.compass.ui.custom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

class OffsetBitmapDrawable extends BitmapDrawable {

    OffsetBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The shift is the icon height minus half the canvas height: a canvas of 200 and an icon
        // of 40 give -60, moving the bitmap up 60 px. save and restore keep the shift local.
        int canvasHeight = canvas.getHeight() / 2;
        int iconHeight = this.getIntrinsicHeight();
        canvas.save();
        canvas.translate(0.0F, (float) (-canvasHeight + iconHeight));
        super.draw(canvas);
        canvas.restore();
    }
}
