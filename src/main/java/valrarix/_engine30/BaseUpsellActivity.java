/*
 * Fills the upsell layout's description and five bullet views from fields a subclass assigns. It
 * then wires two buttons: an upgrade button that views a market link built from
 * FULL_VERSION_PACKAGE, and a close button that finishes the activity.
 */
package valrarix._engine30;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Describes the full version and opens its store page. Subclasses set the fields before calling
 * onCreate.
 */
public class BaseUpsellActivity extends Activity {
	protected String FULL_VERSION_PACKAGE = null;
	protected String description = null;
	protected String bullet1 = null;
	protected String bullet2 = null;
	protected String bullet3 = null;
	protected String bullet4 = null;
	protected String bullet5 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text views and buttons below are looked up in this layout, so it must be set before
		// any lookup.
		setContentView(R.layout.upsell);

		((TextView) findViewById(R.id.upsell_desc)).setText(description);
		((TextView) findViewById(R.id.upsell_bullet1)).setText(bullet1);
		((TextView) findViewById(R.id.upsell_bullet2)).setText(bullet2);
		((TextView) findViewById(R.id.upsell_bullet3)).setText(bullet3);
		((TextView) findViewById(R.id.upsell_bullet4)).setText(bullet4);
		((TextView) findViewById(R.id.upsell_bullet5)).setText(bullet5);

		findViewById(R.id.button_upgrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read when the button is clicked, not when the listener is made.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FULL_VERSION_PACKAGE)));
			}
		});
		findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
