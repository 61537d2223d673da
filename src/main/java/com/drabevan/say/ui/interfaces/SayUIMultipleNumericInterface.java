package com.drabevan.say.ui.interfaces;

/**
 * Model contract of several numeric fields that may have to add up to a total.
 */
public interface SayUIMultipleNumericInterface extends SayUIMultipleTextInterface {

    String getResolvedTotal();

    Boolean isSumToTarget();

    String getSubtitle();

    boolean isDecimalAllowed();
}
