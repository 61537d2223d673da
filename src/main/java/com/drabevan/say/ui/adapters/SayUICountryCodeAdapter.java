package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUICountryCodeInterface;

import java.util.List;

/**
 * The rows of the dial-code list: country name and dial code; the selected row has the selected
 * colour. A tap is handed to the listener.
 */
public class SayUICountryCodeAdapter extends RecyclerView.Adapter<SayUICountryCodeAdapter.CountryCodeViewHolder> {

	private final Context context;
	private final List<SayUICountryCode> countryCodes;
	private final SayUICountryCodeInterface listener;
	private final int textColor;
	private final int backgroundColor;
	private final int selectedColor;
	private int selectedPosition = -1;

	public SayUICountryCodeAdapter(Context context, List<SayUICountryCode> countryCodes, SayUICountryCodeInterface listener, int textColor, int backgroundColor, int selectedColor) {
		this.context = context;
		this.countryCodes = countryCodes;
		this.listener = listener;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.selectedColor = selectedColor;
	}

	/**
	 * The position of the country with this display name, or 0 when none has it.
	 */
	public int getCountryCodeByIndex(String countryDisplayName) {
		for (int i = 0; i < countryCodes.size(); i++) {
			if (countryCodes.get(i).getCountryName().equalsIgnoreCase(countryDisplayName)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The country whose dial code starts the number (the longest such code), or the selected one
	 * (else the first) when none does.
	 */
	public SayUICountryCode setCountryCodeIndex(String number) {
		SayUICountryCode found = null;
		for (SayUICountryCode countryCode : countryCodes) {
			if (number.startsWith(countryCode.getCountryCode()) && (found == null || countryCode.getCountryCode().length() > found.getCountryCode().length())) {
				found = countryCode;
			}
		}
		if (found == null) {
			found = countryCodes.get(selectedPosition >= 0 ? selectedPosition : 0);
		}
		return found;
	}

	public void setSelectedPosition(int position) {
		int old = selectedPosition;
		selectedPosition = position;
		if (old >= 0) {
			notifyItemChanged(old);
		}
		if (position >= 0) {
			notifyItemChanged(position);
		}
	}

	@Override
	public CountryCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CountryCodeViewHolder(LayoutInflater.from(context).inflate(R.layout.say_ui_country_code_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final CountryCodeViewHolder holder, int position) {
		SayUICountryCode countryCode = countryCodes.get(position);
		holder.nameView.setText(countryCode.getCountryName());
		holder.codeView.setText("+" + countryCode.getCountryCode());
		holder.nameView.setTextColor(textColor);
		holder.codeView.setTextColor(textColor);
		holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : backgroundColor);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onItemClick(holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		return countryCodes.size();
	}

	public static class CountryCodeViewHolder extends RecyclerView.ViewHolder {
		final TextView nameView;
		final TextView codeView;

		public CountryCodeViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.country_name);
			codeView = itemView.findViewById(R.id.country_dial_code);
		}
	}
}
