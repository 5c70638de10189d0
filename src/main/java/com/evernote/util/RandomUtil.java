/*
 * Instance wrapper around `Math.random`, returning values in [0, 1).
 */
package com.evernote.util;

public class RandomUtil {
    public double random() {
        return Math.random();
    }
}
