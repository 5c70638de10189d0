/*
 * Provides a static method that always throws an unchecked RuntimeException when called.
 */
package com.belvelin;

public class IgnorableCrashGenerator {
  
  public static void crash() {
    throw new RuntimeException("boom");
  }

}
