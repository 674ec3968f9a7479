/*
 * Empty final class: it declares no members and cannot be subclassed.
 */
package com.lantarex.android.util2;

public final class Utilities {
}
