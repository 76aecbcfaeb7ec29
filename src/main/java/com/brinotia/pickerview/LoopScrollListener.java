package com.brinotia.pickerview;

/**
 * Told the index of the item that a LoopView settles on after each scroll.
 */
public interface LoopScrollListener {
    void onItemSelect(int item);
}
