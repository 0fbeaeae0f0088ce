/*
 * Holds bitmaps by string key in memory and evicts the least recently used ones once their summed
 * pixel bytes pass a limit. put adds the bitmap's byte count to size and then calls checkSize,
 * which removes entries in access order until size is back within limit; the constructor sets the
 * limit to an eighth of the maximum heap.
 */
package com.welvario.android.PaperTownsEmoji.Sticker;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache
{
    /**
     * With access order on, each get moves its entry to the end, so iteration starts at the least
     * recently used entry.
     */
    private Map<String, Bitmap> cache=Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(10,1.5f,true));//Last argument true for LRU ordering

    public MemoryCache()
    {

        //use an eighth of the max heap size, in kilobytes
        int heapsize = (int)((Runtime.getRuntime().maxMemory() / 1024));
        // For example, a 256 MB max heap gives 262144 KB, so the limit is 32768 KB, stored as
        // 33554432 bytes.
        setLimit(heapsize/8);
    }

    private long size=0;//allocated size in bytes
    private long limit;//in bytes

    public void setLimit(long new_limit)
    {
        limit=new_limit*1024;//given in kilobytes
    }

    public Bitmap get(String id)
    {
        try
            {
                if ( ! cache.containsKey(id) )
                {
                    return null;
                }
                return cache.get(id);
             }
             catch (NullPointerException ex)
             {
                 ex.printStackTrace();
                 return null;
             }

    }

    public void put(String id, Bitmap bitmap)
    {
        try
            {

                    if(cache.containsKey(id))
                    {
                    	// Subtracting the replaced bitmap first keeps size equal to the sum over
                    	// the bitmaps held.
                    	size-=getSizeInBytes(cache.get(id));
                    }
                    cache.put(id, bitmap);
                    size+=getSizeInBytes(bitmap);
                    checkSize();
          }
        catch (Throwable th)
        {
            th.printStackTrace();
        }
    }


    public void clear()
    {
        try
            {
                cache.clear();
                size=0;
            }
        catch (NullPointerException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Drops the least recently used entries while the size is past the limit.
     */
    private void checkSize()
    {
        // Iterating a view of a synchronized map needs a lock on the map itself.
        synchronized(cache)
        {
            Iterator<Map.Entry<String, Bitmap>> iter=cache.entrySet().iterator();
            while(size>limit && iter.hasNext())
            {
                size-=getSizeInBytes(iter.next().getValue());
                iter.remove();
            }
        }
    }

    long getSizeInBytes(Bitmap bitmap)
    {
        if(bitmap==null)
            return 0;
        // For example, a 100 by 100 ARGB_8888 bitmap has 400 row bytes and counts as 40000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
