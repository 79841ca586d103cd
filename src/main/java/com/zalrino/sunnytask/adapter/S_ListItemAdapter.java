/*
 * Generic list adapter base that holds the backing list and calls notifyDataSetChanged after every
 * change to it. Subclasses supply getView and read rows through myList or getItem.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class S_ListItemAdapter<T> extends BaseAdapter{

    protected List<T> myList;
    protected Context context;

    public S_ListItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * 获取列表
     */
    public List<T> getList() {
        return myList;
    }

    /**
     * 设置列表
     */
    public void setList(List<T> t) {
        // Stores the caller's list by reference, so later changes to it show after the next
        // notify; null is accepted and makes getCount return 0.
        myList = t;
        this.notifyDataSetChanged();
    }

    /**
     * 添加列表
     */
    public void addList(List<T> t) {
        // Creates the list on first use; t must not be null, because addAll needs a collection.
        if (myList == null) {
            myList = new ArrayList<>();
        }
        myList.addAll(t);
        this.notifyDataSetChanged();
    }

    /**
     * 添加实体，列表为空自动初始化ArrayList
     */
    public void addItem(T t) {
        if (myList == null) {
            myList = new ArrayList<>();
        }
        myList.add(t);
        this.notifyDataSetChanged();
    }

    /**
     * 删除实体
     */
    public void deleteItem(int t) {
        if (myList != null) {
            // Removes by index, not by element; an index outside 0 to size-1 throws.
            myList.remove(t);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 修改实体，列表为空自动初始化ArrayList
     */
    public void changeItem(T t, int i) {
        if (myList == null) {
            myList = new ArrayList<>();
        }
        myList.set(i,t);
        this.notifyDataSetChanged();
    }

    /**
     * 判断是否为null或空
     */
    public Boolean isNull(){
        // True for both a null list and an empty one.
        return myList == null||myList.size() == 0;
    }

    @Override
    public int getCount() {
        return myList == null ? 0 : myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
