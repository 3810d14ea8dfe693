/*
 * Declares an empty class with no fields or methods.
 */
package com.tormetor.mywordlist.free;

public class Preferences {
}
