/*
 * Wraps one RMS record store. open creates the store if needed, readRecords returns each record as
 * a String in record-ID order, and close closes it; open must succeed first, since errors are only
 * printed.
 */
package com.m2f.fallout_T240x400le;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SaveStore
{
    public RecordStore store;

    public final void open(String aName)
    {
        try
        {
            store = RecordStore.openRecordStore(aName, true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void close()
    {
        try
        {
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final Vector readRecords()
    {
        Vector v = new Vector();
        try
        {
            byte buffer[] = new byte[4];
            for (int recordId = 1; recordId <= store.getNumRecords(); recordId++)
            {
                // The buffer only grows, so it is reused for records that fit; length, not buffer
                // size, bounds each String, which uses the platform's default encoding.
                if (store.getRecordSize(recordId) > buffer.length)
                {
                    buffer = new byte[store.getRecordSize(recordId)];
                }
                int length = store.getRecord(recordId, buffer, 0);
                v.addElement(new String(buffer, 0, length));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return v;
    }

}
