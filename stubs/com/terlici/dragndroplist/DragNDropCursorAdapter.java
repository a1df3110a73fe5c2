// A small working replacement for the drag-and-drop list library's cursor adapter, written for this
// app: it shows the cursor's rows in an order that DragNDropListView changes by dragging. getView,
// getItem and getItemId all follow that order; when the cursor's rows change, it starts again from
// the cursor's own order.
package com.terlici.dragndroplist;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

public class DragNDropCursorAdapter extends SimpleCursorAdapter {

	private final int handler;

	// Cursor position of the row shown at each list position.
	private final ArrayList<Integer> order = new ArrayList<Integer>();

	public DragNDropCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int handler) {
		super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
		this.handler = handler;
		resetOrder();
		if (c != null) {
			c.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					resetOrder();
				}
			});
		}
	}

	private void resetOrder() {
		order.clear();
		Cursor c = getCursor();
		for (int i = 0; c != null && i < c.getCount(); i++) {
			order.add(i);
		}
	}

	int getHandler() {
		return handler;
	}

	void move(int from, int to) {
		order.add(to, order.remove(from));
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(order.get(position), convertView, parent);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(order.get(position));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(order.get(position));
	}
}
