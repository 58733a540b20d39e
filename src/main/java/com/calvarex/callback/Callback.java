/*
 * Single no-argument, no-result action that code can hold and invoke later.
 */
package com.calvarex.callback;

public interface Callback {
    
    void invoke();

}
