/*
 * Stand-in for the Umeng update SDK's UmengUpdateListener (an outside update service that is not
 * part of this build): hears the status of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
