// shell: issue 6 fills this
package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.interfaces.SayUICountryCodeInterface;

import java.util.List;

public class SayUICountryCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public SayUICountryCodeAdapter(Context context, List<SayUICountryCode> countryCodes, SayUICountryCodeInterface listener, int textColor, int backgroundColor, int selectedColor) {
    }

    public int getCountryCodeByIndex(String countryDisplayName) { return 0; }
    public void setSelectedPosition(int position) { }
    public SayUICountryCode setCountryCodeIndex(String storedNumber) { return null; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

    @Override
    public int getItemCount() { return 0; }
}
