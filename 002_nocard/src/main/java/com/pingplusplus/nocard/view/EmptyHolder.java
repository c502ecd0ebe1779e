/*
 * Declares a package-private class with no fields or methods.
 */
package com.pingplusplus.nocard.view;

class EmptyHolder {

}
