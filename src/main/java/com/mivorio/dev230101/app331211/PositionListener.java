/*
 * A single-method callback, so a lambda can serve as a listener.
 */
package com.mivorio.dev230101.app331211;

/**
 * Told the adapter position of a tapped grid entry.
 */
public interface PositionListener {
    void onPosition(int position);
}
