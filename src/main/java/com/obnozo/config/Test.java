/*
 * Declares an empty public class that has no fields or methods.
 */
package com.obnozo.config;

public class Test {
}
