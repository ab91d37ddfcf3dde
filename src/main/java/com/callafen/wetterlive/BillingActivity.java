/*
 * Purchase screen whose buy button calls Globals.bp.purchase for Globals.PRODUCT_ID and reports a
 * refusal in the status line.
 */
package com.callafen.wetterlive;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Purchase screen: offers Premium and starts its purchase through the billing service.
 */
public class BillingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		// The click handler calls Globals.bp directly, so it must be set before any click.
		if (Globals.bp == null) {
			Globals.checkAankoop(this);
		}
		final TextView status = (TextView) findViewById(R.id.statusbericht);
		Button koopknop = (Button) findViewById(R.id.koopknop);
		koopknop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A false result shows string t14, which InstellingenTest expects.
				if (!Globals.bp.purchase(BillingActivity.this, Globals.PRODUCT_ID)) {
					status.setText(R.string.t14);
				}
			}
		});
	}
}
