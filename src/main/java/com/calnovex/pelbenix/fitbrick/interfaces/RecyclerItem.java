package com.calnovex.pelbenix.fitbrick.interfaces;

/**
 * Marker interface.
 */
public interface RecyclerItem {
}
