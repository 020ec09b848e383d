/*
 * Checked exception carrying a message about a badge update.
 */
package com.norsavik.android.sfreader.launcher;

public class ShortcutBadgeException extends Exception {

  public ShortcutBadgeException(String message) {
    super(message);
  }
}
