/*
 * Callback that receives the new on/off state each time a toggle changes.
 */
package com.drarato.compass.ui.custom.tableview.decorations;

public interface BooleanListener {

    void onToggled(boolean state);

}
