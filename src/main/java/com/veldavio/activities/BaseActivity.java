package com.veldavio.activities;

/**
 * The base of the plain screens: the lock check and page tracking of BasePasswordActivity under
 * the name those screens extend.
 */
public abstract class BaseActivity extends BasePasswordActivity {
}
