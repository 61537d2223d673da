// shell: issue 6 fills this
package com.drabevan.say.ui.adapters;

public class SayUICountryCode {

    public String getCountryCode() {
        return "";
    }
}
