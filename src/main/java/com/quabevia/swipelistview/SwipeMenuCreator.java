package com.quabevia.swipelistview;

/**
 * Fills the menu of a SwipeMenuListView row. It is called once for every row view the list makes.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
