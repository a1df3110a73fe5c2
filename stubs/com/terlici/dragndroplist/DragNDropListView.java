// A small working replacement for the drag-and-drop list library's list view, written for this app:
// a touch that goes down on a row's handler view drags that row, which follows the finger; lifting
// drops it at the row under the finger and the adapter shows the new order. Other touches keep the
// list's own clicks and scrolling.
package com.terlici.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragNDropListView extends ListView {

	public interface OnItemDragNDropListener {
		void onItemDrag(DragNDropListView parent, View view, int position, long id);

		void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
	}

	private DragNDropCursorAdapter adapter;

	private OnItemDragNDropListener listener;

	private View dragView;

	private int startPosition;

	private float downY;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike the library, which accepts any DragNDropAdapter, this stub takes only a
	 * DragNDropCursorAdapter.
	 */
	public void setDragNDropAdapter(DragNDropCursorAdapter adapter) {
		this.adapter = adapter;
		setAdapter(adapter);
	}

	public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startDrag(x, y);
			downY = y;
		}
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The stub moves the row itself by translating it with the finger, where the library
			// drags a separate floating image of the row.
			dragView.setTranslationY(y - downY);
			break;
		case MotionEvent.ACTION_UP:
			dragView.setTranslationY(0);
			int endPosition = pointToPosition(x, y);
			if (endPosition == INVALID_POSITION) {
				endPosition = startPosition;
			}
			adapter.move(startPosition, endPosition);
			if (listener != null) {
				listener.onItemDrop(this, dragView, startPosition, endPosition, adapter.getItemId(endPosition));
			}
			dragView = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragView.setTranslationY(0);
			dragView = null;
			break;
		}
		return true;
	}

	// Starts dragging the row whose handler view is under (x, y), if there is one.
	private void startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (adapter == null || position == INVALID_POSITION) {
			return;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(adapter.getHandler());
		if (handle == null) {
			return;
		}
		Rect r = new Rect();
		handle.getDrawingRect(r);
		offsetDescendantRectToMyCoords(handle, r);
		if (r.contains(x, y)) {
			dragView = row;
			startPosition = position;
			if (listener != null) {
				listener.onItemDrag(this, row, position, adapter.getItemId(position));
			}
		}
	}
}
