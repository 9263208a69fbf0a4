/*
 * Wraps a cursor and maps filtered positions to rows of the wrapped cursor through an index table
 * built once in the constructor. Every move method funnels into moveToPosition, which keeps its
 * own position and moves the wrapped cursor to the mapped row.
 */
package unnamed;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * An audio cursor without the rows that have no file path (the lists build a File from _data).
 * With filter false every row is kept. Positions are those of the kept rows.
 */
public class FilteredCursor extends CursorWrapper {
    /**
     * Only the first count entries are valid. For example, with 5 rows where rows 1 and 3 have an
     * empty _data, rows begins [0, 2, 4] and count is 3.
     */
    public final int[] rows;
    public final int count;
    public int position = -1;

    public FilteredCursor(Cursor cursor, boolean filter) {
        super(cursor);
        int total = cursor.getCount();
        // The DATA column is looked up only when filtering, so an unfiltered cursor does not need
        // it. When filtering and the column is absent, getColumnIndexOrThrow throws.
        int dataColumn = filter ? cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA) : -1;
        rows = new int[total];
        int kept = 0;
        for (int i = 0; i < total; i++) {
            if (filter) {
                cursor.moveToPosition(i);
                if (TextUtils.isEmpty(cursor.getString(dataColumn))) {
                    continue;
                }
            }
            rows[kept++] = i;
        }
        count = kept;
        // The scan leaves the wrapped cursor on its last row, so it is reset to before-first to
        // match position -1.
        cursor.moveToPosition(-1);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean moveToPosition(int newPosition) {
        if (newPosition < 0) {
            position = -1;
            super.moveToPosition(-1);
            return false;
        }
        if (newPosition >= count) {
            position = count;
            // Past the end both cursors sit after-last: this one at count and the wrapped one at
            // its full count. In the example above, moveToPosition(1) lands on row 2 and
            // moveToPosition(3) goes after-last.
            super.moveToPosition(super.getCount());
            return false;
        }
        position = newPosition;
        return super.moveToPosition(rows[newPosition]);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(position + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(count - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(position - 1);
    }

    @Override
    public boolean isFirst() {
        return count > 0 && position == 0;
    }

    @Override
    public boolean isLast() {
        return count > 0 && position == count - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        // An empty cursor reports both before-first and after-last, whatever the position.
        return count == 0 || position == -1;
    }

    @Override
    public boolean isAfterLast() {
        return count == 0 || position == count;
    }
}
