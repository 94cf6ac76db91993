package com.prilenor.tv.app;

/**
 * A focus change reported to a FocusActivity through onFocusGained/onFocusLost.
 */
public class FocusEvent {
}
