/*
 * Checked exception with no constructors or members of its own.
 */
package com.quavivex.bookformats.exception;

public class DRMDecryptedException extends Exception{
}
