package com.obnedor.apparcrm;

/**
 * Hook for custom back-press handling. doBack performs the action.
 */
public interface OnBackPressedListener {
    /**
     * A method that will be triggered on back press
     */
    void doBack();
}
