package com.drabevan.say.ui.interfaces;

/**
 * Told which row of the country-code list was tapped.
 */
public interface SayUICountryCodeInterface {

    void onItemClick(int position);
}
