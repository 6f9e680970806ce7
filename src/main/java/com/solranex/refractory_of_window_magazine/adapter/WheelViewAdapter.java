package com.solranex.refractory_of_window_magazine.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 * 滚轮适配器接口
 */

public interface WheelViewAdapter {
    /**
     * Gets items count
     * 得到项目数
     * @return the count of wheel items
     * 滚轮项目的计数
     */
    int getItemsCount();
    
						/**
     * Gets a wheel item by index.
  						*
						   *             项目id
     * @param index the item index
     * @param convertView the old view to reuse if possible
						*              重用的旧视图（如果可能的话）
     * @param parent the parent that this view will eventually be attached to
						*              此视图最终将附加到的父级
     * @return the wheel item view
						*             滚轮项目视图
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
						/**
     * Gets a empty item view, or null if there is no empty item view.
						*
    * 获取空项目视图，否则返回null，如果没有空项目视图。
     * @param convertView the old view to reuse if possible
						*              重用的旧视图（如果可能的话）
     * @param parent the parent that this view will eventually be attached to
						*              此视图最终将附加到的父级
     * @return the empty item view
						*             空项目视图
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
						/**
     * Register an observer that is called when changes happen to the data used by this adapter.
						*
						 * 注册在此适配器使用的数据发生更改时调用的观察者。
     * @param observer the observer to be registered
						*             要注册的观察员
     */
    void registerDataSetObserver(DataSetObserver observer);
    
						/**
     * Unregister an observer that has previously been registered with this
						*
   * adapter via {@link #registerDataSetObserver}.
     * 通过{@link #registerDataSetObserver（DataSetObserver）}，请取消注册以前已注册到此适配器。
     * @param observer the observer to be unregistered
						*             要取消注册的观察员
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
