package jmg.comcom.view.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for wheel view.
 */
public interface WheelViewAdapter {
    /**
     * Returns the number of items in the adapter
     *
     * @return the items count
     */
    int getItemsCount();

    /**
     * Returns the view for the specified item
     *
     * @param index       the item position in adapter
     * @param convertView recycled view
     * @param parent      the parent wheel
     * @return the item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Returns the view for the specified empty item
     *
     * @param convertView recycled view
     * @param parent      the parent wheel
     * @return the empty view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Registers an observer that is called when changes happen to the data used
     * by this adapter.
     *
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the observer to be unregistered
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
