// Stand-in for com.evrencoskun.library:tableview (not served by the registry): a table model that
// names the view type it is shown with.
package com.evrencoskun.tableview.adapter;

public interface IViewTypeModel {

    int getViewType();
}
