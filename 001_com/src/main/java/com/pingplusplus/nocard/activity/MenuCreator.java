/*
 * Chooses each swipe row's menu by its view type: type 0 gets unbind only, type 1 gets unbind and
 * set default, and any other type gets no items.
 */
package com.pingplusplus.nocard.activity;

import com.pingplusplus.nocard.view.swipelistview.SwipeMenu;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenuCreator;

class MenuCreator implements SwipeMenuCreator {

    final ManagerCardActivity activity;

    MenuCreator(ManagerCardActivity activity){
        this.activity=activity;
    }

    @Override
    public void create(SwipeMenu menu) {
        switch (menu.getViewType()) {
            case 0:
                activity.addUnbindItem(menu);
                break;
            case 1:
                activity.addUnbindAndDefaultItems(menu);
                break;
        }
    }
}
