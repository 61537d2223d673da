package com.drabevan.say.ui.interfaces;

/**
 * Implemented by every SayUI model that stands for one content object.
 */
public interface SayUIReactorInterface {

    String getModelObjectId();
}
