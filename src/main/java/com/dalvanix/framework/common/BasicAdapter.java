/*
 * Backs a list view with an in-memory ArrayList of items and sorts it with an optional stored
 * comparator whenever the overridden notifyDataSetChanged runs. Most mutators change the list and
 * then call that override, so rows refresh in comparator order. The two add overloads, and the
 * overloads given a false flag, skip the call. getView passes each position's item to the
 * subclass's buildView, which can use inflater and the tag-based child lookup to build rows.
 */
package com.dalvanix.framework.common;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvanix.framework.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BasicAdapter<T> extends BaseAdapter {
	private ArrayList<T> datas = new ArrayList<T>();
	private Comparator<T> mComparator;
	public ArrayList<T> getDatas() {
		return datas;
	}

	public boolean contain(T data) {
		return datas.contains(data);
	}

	public boolean isEmpty() {
		return (datas == null) ? true : datas.isEmpty();
	}

	public int indexOf(T t) {
		return datas.indexOf(t);
	}

	/**
	 * Stores the comparator that every later notifyDataSetChanged applies, and sorts at once when
	 * there are two or more items. It calls the superclass notify directly because the override
	 * would sort a second time.
	 */
	public void setSortComparator(Comparator<T> comparator) {
		this.mComparator = comparator;
		if(mComparator!=null&&datas!=null&&!datas.isEmpty()&&datas.size()!=1){
			Collections.sort(datas, mComparator);
			super.notifyDataSetChanged();
		}
	}
	/**
	 * Sorts once without keeping the comparator, so a later notifyDataSetChanged re-sorts by the
	 * stored comparator if one is set.
	 */
	public void sort(Comparator<T> comparator) {
		if(comparator!=null&&datas!=null&&!datas.isEmpty()&&datas.size()!=1){
			Collections.sort(datas, comparator);
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Neither add overload notifies, so the new item is shown, and sorted, only after a later
	 * notifyDataSetChanged.
	 */
	public void add(T data) {
		datas.add(data);
	}

	public void add(int index, T data) {
		datas.add(index, data);
	}

	public void addAll(List<T> datas) {
		if (datas != null) {
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}
	}

	public void addAll(List<T> datas, boolean update) {
		this.datas.addAll(datas);
		if (update) {
			notifyDataSetChanged();
		}
	}

	public void addAll(int index, List<T> datas) {
		this.datas.addAll(index, datas);
		notifyDataSetChanged();
	}

	public void addAll(T... datas) {
		addAll(Arrays.asList(datas));
	}

	public void addAll(int index, T... datas) {
		addAll(index, Arrays.asList(datas));
	}

	public void remove(T data) {
		datas.remove(data);
		notifyDataSetChanged();
	}

	public void remove(int index) {
		datas.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * Replaces every element equal to data, not just the first, and notifies even when nothing
	 * matched.
	 */
	public void update(T data) {
		if (data != null) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				if (data.equals(datas.get(i))) {
					datas.set(i, data);
				}
			}
			notifyDataSetChanged();
		}
	}

	public void update(int index, T data) {
		if (data != null && index < getCount()) {
			datas.set(index, data);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	public void clear(boolean update) {
		datas.clear();
		if (update) {
			notifyDataSetChanged();
		}
	}
	@Override
	public void notifyDataSetChanged(){
		if(mComparator!=null&&datas!=null&&!datas.isEmpty()&&datas.size()!=1){
			Collections.sort(datas, mComparator);	
		}
		super.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return (datas == null) ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return (datas != null && position < datas.size()) ? datas
				.get(position) : null;
	}

	public T getLastItem() {
		return isEmpty()? null : getItem(getCount()-1);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow position, shifted by one, so position 0 has id 1.
		return position + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildView(position, convertView, parent, getItem(position));
	}

	public abstract View buildView(int position, View convertView,
			ViewGroup parent, T data);

	/**
	 * Caches child lookups in a SparseArray stored on the row view under ViewHolderTagKey, so a
	 * recycled row runs findViewById once per id. ViewHolder.get uses the same tag key and so
	 * shares this cache.
	 */
	public static <T extends View> T getViewFromViewHolder(View v,
			int viewIdRes) {
		SparseArray<View> mViewHolder = (SparseArray<View>) v
				.getTag(R.id.ViewHolderTagKey);
		if (mViewHolder == null) {
			mViewHolder = new SparseArray<View>();
			v.setTag(R.id.ViewHolderTagKey, mViewHolder);
		}
		View childView = mViewHolder.get(viewIdRes);
		if (childView == null) {
			childView = v.findViewById(viewIdRes);
			mViewHolder.put(viewIdRes, childView);
		}
		return (T) childView;
	}

	private LayoutInflater mLayoutInflater;

	public View inflater(ViewGroup root, int resource) {
		// The inflater is built from the first root's context and reused afterwards. With
		// attachToRoot false, the row gets the parent's layout params but is not added to the
		// parent.
		if (mLayoutInflater == null) {
			mLayoutInflater = LayoutInflater.from(root.getContext());
		}
		return mLayoutInflater.inflate(resource, root, false);
	}
}
