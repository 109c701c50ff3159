/*
 * Data object that keeps a set of change listeners and calls each one from notifyListeners.
 * Subclasses supply a sum and may override the defaults of zero items and an empty range result.
 */
package com.veldavio.data;

import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class ObservableObject extends DataObject
{
    /**
     * Listeners are stored as weak keys with null values, so a listener held nowhere else drops
     * out without a call to removeListener.
     */
    private WeakHashMap listeners = new WeakHashMap();
    
    public ObservableObject(KeyPath keyPath, long version)
    {
        super(keyPath, version);
    }

    public abstract long getSum();
    
    public int getSize()
    {
        return 0;
    }
    
    public ArrayList queryRange(int fromIndex, int toIndex)
    {
        return new ArrayList();
    }
    
    public synchronized void addListener(OnDataChangedListener listener)
    {
        if(!listeners.containsKey(listener))
        {
            listeners.put(listener, null);
        }
    }
    
    public synchronized void removeListener(OnDataChangedListener object)
    {
        if(listeners.containsKey(object))
        {
            listeners.remove(object);
        }
    }
    
    public synchronized void notifyListeners()
    {        
        for (Object l : listeners.keySet())
        {
            ((OnDataChangedListener)l).onDataChanged();
        }
    }
    
}
