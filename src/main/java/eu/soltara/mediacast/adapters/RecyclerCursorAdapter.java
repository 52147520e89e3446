/*
 * RecyclerView adapter backed by a database Cursor. The cursor's row count is the item count, and
 * subclasses turn rows into objects through getObjectFromCursor. changeCursor swaps in a new
 * cursor and closes the old one, while swapCursor hands the old one back to the caller unclosed.
 */
package eu.soltara.mediacast.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Cursor dataCursor;

	public RecyclerCursorAdapter() {
		super();
	}

	public RecyclerCursorAdapter(Cursor c) {
		super();
		dataCursor = c;
	}

	public int getItemCount() {
		// A null cursor counts as an empty list.
		return dataCursor == null ? 0 : dataCursor.getCount();
	}

	public void changeCursor(Cursor cursor) {
		Cursor old = swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	public Cursor swapCursor(Cursor newCursor) {
		// Passing the current cursor returns null and skips the refresh, so changeCursor never
		// closes the cursor it keeps.
		if (dataCursor == newCursor) {
			return null;
		}
		Cursor oldCursor = dataCursor;
		dataCursor = newCursor;
		notifyDataSetChanged();
		return oldCursor;
	}

	public Object getItem(int position) {
		// Moves the shared cursor to the row before converting it, so the cursor must be non-null.
		dataCursor.moveToPosition(position);
		return getObjectFromCursor(dataCursor);
	}

	public abstract Object getObjectFromCursor(Cursor c);

	public Cursor getCursor(){
		return dataCursor;
	}

	
}
