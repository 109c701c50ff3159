/*
 * Holds one table's listeners in a list that allows duplicates, and calls each one's onChanged in
 * insertion order. All three methods lock on the instance, so other threads that add or remove
 * listeners wait until a dispatch ends.
 */
package com.veldavio.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DbChangeListeners {
	private List listeners = new ArrayList();

	public synchronized void addListener(OnChangedListener listener) {
		listeners.add(listener);
	}

	public synchronized void dispatch(boolean message) {
		Iterator itr = listeners.iterator();
		
		while (itr.hasNext()) {
			OnChangedListener li = (OnChangedListener) itr.next();
            li.onChanged(message);  
		}				
	}
	
	public synchronized void removeListener(OnChangedListener listener) {		
		listeners.remove(listener);
	}
}
