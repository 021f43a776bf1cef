/*
 * Declares an empty public class with no members or behaviour.
 */
package com.lansaza.shaderapp.ads;

public class ReservedSlot {
}
