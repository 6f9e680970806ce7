/*
 * Adapts an array for a wheel widget. getItemsCount reports the array length, and getItem builds
 * or reuses a single-line, centred 18sp TextView that shows the item's string form in the current
 * text colour. Registered observers are told to refresh when the colour changes.
 */
package com.solranex.refractory_of_window_magazine.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The wheel's array adapter: one centred TextView per array item.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context context;
    private final T[] items;
    /**
     * Opaque black in ARGB.
     */
    private int textColor = 0xFF000000;
    /**
     * Holds the wheel's observers so that setTextColor can make them rebuild the visible items.
     */
    private final DataSetObservable observers = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        observers.notifyChanged();
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A recycled view is cast to TextView, so convertView must be one this adapter made
        // earlier.
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        // String.valueOf turns a null item into the text "null". index is not range-checked and
        // must be below items.length.
        view.setText(String.valueOf(items[index]));
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        return view;
    }

    // An array has no empty item.
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }
}
