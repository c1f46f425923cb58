/*
 * Drives the FS scanner widget. Every widget update starts ServiceRefreshWidgetsInfo. The widget's
 * own refresh broadcast has two outcomes: when SCPlib.isRunApplication is false, it puts the
 * activation message on all widgets. Otherwise it redraws the info view through WidgetFSScanner,
 * unless a ServiceMain task is drawing progress into the widget at that moment.
 */
package ru.garvivan.pro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.WidgetFSScanner;

public class WidgetProviderFSScanner extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, ServiceRefreshWidgetsInfo.class));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Called first so the standard widget broadcasts still reach onUpdate and the other
		// AppWidgetProvider callbacks.
		super.onReceive(context, intent);
		// Only the app's own refresh action is handled here; a null intent or any other action
		// does nothing beyond super.
		if (intent != null && "INTENT_SCP_ACTION_UPDATEWIDGET_FSSCANNER_INFO".equals(intent.getAction())) {
			if (!SCPlib.isRunApplication(context)) {
				SCPlib.setActivationMessageToAllWidgets(context);
			} else if (!isTaskShowingProgress(context)) {
				new WidgetFSScanner(context, WidgetFSScanner.ID_VIEW_INFO).update();
			}
		}
	}

	// a running task of ServiceMain draws its progress in the widget
	private boolean isTaskShowingProgress(Context context) {
		// peekService returns a binder only for a ServiceMain that is already running and was
		// bound before, and never starts one. The instanceof test also rejects null, so with no
		// service the info view is redrawn.
		IBinder binder = peekService(context, new Intent(context, ServiceMain.class));
		if (binder instanceof ServiceMain.ServiceMainBinder)
			return ((ServiceMain.ServiceMainBinder)binder).getService().getFSScannerMode() > 0;
		return false;
	}
}
