package de.calrifen.psr;

import android.app.Activity;
import android.content.Context;

import de.calrifen.psr.database.MTO_DatabaseHandler;
import de.calrifen.psr.repository.MTO_Repository;

/**
 * Holds the shared database handler and the open repository.
 */
public class MTO {

	private static Context sContext;
	private static MTO_DatabaseHandler sDatabase;
	private static volatile MTO_Repository sRepository;

	/**
	 * Creates the shared database handler for the application context; again only when that
	 * context has changed.
	 */
	public static synchronized void init(Context context) {
		Context appContext = context.getApplicationContext();
		if (sDatabase == null || sContext != appContext) {
			sContext = appContext;
			sDatabase = new MTO_DatabaseHandler(appContext);
		}
	}

	public static synchronized MTO_DatabaseHandler getDatabase() {
		return sDatabase;
	}

	public static MTO_Repository getRepository() {
		return sRepository;
	}

	public static void setRepository(MTO_Repository repository) {
		sRepository = repository;
	}

	public static boolean isXlarge(Activity activity) {
		return activity.getResources().getBoolean(R.bool.is_xlarge);
	}
}
