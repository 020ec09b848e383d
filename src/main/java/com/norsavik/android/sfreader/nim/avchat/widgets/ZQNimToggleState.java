/*
 * Toggle states, with ordinals in declaration order: DISABLE 0, OFF 1, ON 2.
 */
package com.norsavik.android.sfreader.nim.avchat.widgets;

public enum ZQNimToggleState {

    DISABLE, OFF, ON;

}
