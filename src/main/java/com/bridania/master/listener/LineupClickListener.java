/*
 * A single callback that carries the spinner position of the chosen schedule day.
 */
package com.bridania.master.listener;

/**
 * Implemented by screens that open the grid view for a schedule day when a lineup fragment asks.
 */
public interface LineupClickListener {

    void onGridClicked(int dayPosition);
}
