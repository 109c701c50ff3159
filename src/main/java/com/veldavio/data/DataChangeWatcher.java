/*
 * Forwards change notifications from a channel to an observable owner. Only one notification
 * passes through until the consumer acknowledges it with consumeNotification.
 */
package com.veldavio.data;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataChangeWatcher implements OnChangedListener {
    private final ObservableObject owner;
    /**
     * True means a notification is pending. Starting true makes the first consumeNotification
     * return true, and onChanged stays muted until then.
     */
    private AtomicBoolean notified = new AtomicBoolean(true);
    
    public DataChangeWatcher(ObservableObject owner, Context context, String notify_channel)
    {
        this.owner = owner;
        
        NotifyCenter.getInstance().addListener(notify_channel, this);
    }

    @Override
    public void onChanged(boolean số_dư)
    {
        if (notified.compareAndSet(false, true)) {
            owner.notifyListeners();
        }        
    }
    
    public boolean consumeNotification()
    {
        return notified.compareAndSet(true, false);
    }
    
}
