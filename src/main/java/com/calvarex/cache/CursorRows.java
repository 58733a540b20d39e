/*
 * Holds the copied rows as a queue of Object arrays and reads them in order. next() removes the
 * front row and makes it current. Each getter reads a 1-based column from the current row, sets
 * wasNull, and converts the stored Long, Double, String or byte[] to the requested type.
 */
package com.calvarex.cache;

import android.database.Cursor;

import java.sql.SQLException;
import java.util.LinkedList;

/** Copies all rows of a cursor into memory so the cursor can be closed right away. */
final class CursorRows implements com.calvarex.db.Cursor
{

	/**
	 * Unread rows; next() consumes them from the front, so each row can be read only once.
	 */
	private final LinkedList rows;
	private Object currentRow[];
	private boolean wasNull;

	CursorRows(Cursor cursor)
	{
		this.rows = new LinkedList();
		// The column count is read again for every row; a SQL NULL leaves its slot null, which the
		// getters report through wasNull.
		if (cursor.moveToFirst())
		{
			do
			{
				int n = cursor.getColumnCount();
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++)
					switch (cursor.getType(i))
					{
					case Cursor.FIELD_TYPE_NULL: 
						break;
					case Cursor.FIELD_TYPE_INTEGER: 
						row[i] = cursor.getLong(i);
						break;
					case Cursor.FIELD_TYPE_FLOAT: 
						row[i] = cursor.getDouble(i);
						break;
					case Cursor.FIELD_TYPE_STRING: 
						row[i] = cursor.getString(i);
						break;
					case Cursor.FIELD_TYPE_BLOB: 
						row[i] = cursor.getBlob(i);
						break;
					default: 
						throw new IllegalStateException("invalid type " + cursor.getType(i));
					}
				rows.addLast(row);
			} while (cursor.moveToNext());			
		}
	}

	@Override
	public String getString(int i) throws SQLException {
		if (currentRow == null)
			throw new SQLException("no current row");
		// Columns are 1-based, so getString(1) reads slot 0; non-string values go through
		// toString, so a Long 7 yields "7".
		Object val = currentRow[i - 1];
		String text;
		if (val == null)
		{
			wasNull = true;
			text = null;
		}
		else
		{
				wasNull = false;
				text = val instanceof String ? (String)val : val.toString();
		}
		return text;
			
	}

	@Override
	public void close() {
		rows.clear();
		currentRow = null;
	}

	@Override
	public int getInt(int i) throws SQLException {
		if (currentRow == null)
			throw new SQLException("no current row");
		Object val = currentRow[i - 1];
		int ret;
		if (val == null)	
		{
			wasNull = true;
			ret = 0;
		}
		else
		{
		
			wasNull = false;
			// A Double 3.7 gives 3 through intValue; a String is parsed, so "12" gives 12 and "x"
			// throws NumberFormatException.
			if (val instanceof Number)
			ret = ((Number)val).intValue();
			else
			if (val instanceof String)
			ret = Integer.parseInt((String)val);
			else
			throw new SQLException("invalid type " + String.valueOf(val.getClass()));
		}
		return ret;
	}

	@Override
	public boolean next() {
		// The current row is dropped before the next is taken, so any getter called after a false
		// return throws "no current row".
		currentRow = null;
		wasNull = false;
		if (!rows.isEmpty()) {
			currentRow = (Object[])rows.removeFirst();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public float getFloat(int i) throws SQLException {
		float ret;
		if (currentRow == null)
			throw new SQLException("no current row");
		Object val = currentRow[i - 1];
		if (val == null) {
			wasNull = true;
			ret = 0.0F;
		} else {
			wasNull = false;
			if (val instanceof Number)
				ret = ((Number)val).floatValue();
			else
			if (val instanceof String)
				ret = Float.parseFloat((String)val);
			else
				throw new SQLException("invalid type " + String.valueOf(val.getClass()));
		}
		return ret;
	}

	@Override
	public byte[] getBytes(int i) throws SQLException {
		if (currentRow == null)
			throw new SQLException("no current row");
		Object val = currentRow[i - 1];
		byte bytes[];
		if (val == null) {
			wasNull = true;
			bytes = null;
		} else {
			wasNull = false;
			// Values that are not blobs are turned into text first and encoded with the platform
			// default charset.
			bytes = val instanceof byte[] ? (byte[])val : getString(i).getBytes();
		}
		return bytes;
	}

}
