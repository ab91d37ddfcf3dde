package com.callafen.wetterlive;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Adapter of the warning table: binds each row's station, state icon and text into
 * warntabelle_row.
 */
public class SpecialAdapter extends SimpleAdapter {

	public SpecialAdapter(Context context, List<? extends Map<String, ?>> items, int resource, String[] from, int[] to) {
		super(context, items, resource, from, to);
	}
}
