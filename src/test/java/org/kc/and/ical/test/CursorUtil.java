/*
 * Prints a cursor's column names and, when asked, every row's values to standard output. It fails
 * the calling test through JUnit assertions if the cursor is null, has no columns, or has no rows
 * when rows are requested.
 */
package org.kc.and.ical.test;

import android.database.Cursor;

import junit.framework.Assert;

public abstract class CursorUtil extends Assert {
	
	public static void outputCursor(Cursor c, boolean bOutputRows) {
	       assertNotNull("Cursor is null", c);

	        assertTrue("Cursor is empty", c.getColumnCount() > 0);

	        for(int i=0; i<c.getColumnCount(); i++)
	        {
	        	String col = c.getColumnName(i);
	        	System.out.println(i + " Column: " + col);
	        }
	        
	        if(!bOutputRows)
	        	return;
	        
	        assertTrue(c.getCount() > 0);

	        System.out.println("Item count: " + c.getCount());
	        
	        // Reads from the cursor's current position onward, so a cursor already moved past its
	        // first row prints only the remaining rows.
	        while(c.moveToNext()) {
	        	String item = "";
	        	for(int i=0; i<c.getColumnCount(); i++)
	        	{
	        		item += i + ": " + c.getString(i) + "  ";
	        	}
	        	System.out.println(item);
	        }
	}
}
