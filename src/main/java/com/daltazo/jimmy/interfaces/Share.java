/*
 * Single-method contract for a share action, so callers can start sharing without knowing its
 * implementation.
 */
package com.daltazo.jimmy.interfaces;

public interface Share {
    public void ShareIt();
}
