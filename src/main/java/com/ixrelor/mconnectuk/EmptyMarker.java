/*
 * Declares a class with no members, which carries no state or behavior.
 */
package com.ixrelor.mconnectuk;

public class EmptyMarker {
}
