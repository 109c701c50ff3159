/*
 * A plain holder with public fields and no behaviour; callers read and set both directly.
 */
package com.veldavio.data;

/**
 * The saved lock: the pattern (dot indices joined by commas) and the security level.
 */
public class AppSession {
    public String password;
    public SecurityLevel level;
}
