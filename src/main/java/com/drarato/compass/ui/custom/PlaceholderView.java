/*
 * A plain View with no behaviour, created only from code.
 */
package com.drarato.compass.ui.custom;

import android.content.Context;
import android.view.View;

public class PlaceholderView extends View {

    public PlaceholderView(Context context) {
        super(context);
    }
}
