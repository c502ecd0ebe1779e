/*
 * Declares an empty final class with no members or behaviour.
 */
package com.pingplusplus.nocard;

public final class CnpPayHolder {

}
