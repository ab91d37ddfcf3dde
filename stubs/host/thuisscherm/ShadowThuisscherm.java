/*
 * Stand-in for the part of the home screen that the host (Robolectric) lacks: a widget update
 * sent to a provider as a whole, AppWidgetManager.updateAppWidget(ComponentName, RemoteViews),
 * reaches every widget of that provider, as on a device. Registered in robolectric.properties.
 */
package thuisscherm;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowThuisscherm extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Widget ids are handed out from 1 upwards; an id that was never handed out ends the walk.
		for (int id = 1;; id++) {
			AppWidgetProvider widget;
			try {
				widget = getAppWidgetProviderFor(id);
			} catch (NullPointerException e) {
				return;
			}
			if (widget.getClass().getName().equals(provider.getClassName())) {
				updateAppWidget(id, views);
			}
		}
	}
}
