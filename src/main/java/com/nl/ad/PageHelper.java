/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.nl.ad;

public class PageHelper {
}
