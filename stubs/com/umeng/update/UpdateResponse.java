/*
 * Stand-in for the Umeng update SDK's UpdateResponse (an outside update service that is not part
 * of this build). The app reads none of its members.
 */
package com.umeng.update;

public class UpdateResponse {
}
