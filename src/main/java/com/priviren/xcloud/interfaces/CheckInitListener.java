package com.priviren.xcloud.interfaces;

/**
 * Answer of the check whether the router is set up.
 */
public interface CheckInitListener {
    void initialized();

    void uninitialized();

    void initError();
}
