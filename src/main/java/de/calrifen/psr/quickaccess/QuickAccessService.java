package de.calrifen.psr.quickaccess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.calrifen.psr.MTO;

import java.util.ArrayList;

/**
 * Shows the quick access window for the fields sent as extra "data" (values encrypted with the
 * master password).
 */
public class QuickAccessService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && MTO.getRepository() != null)
		{
			ArrayList<QuickAccessData> data = intent.getParcelableArrayListExtra("data");
			if (data != null)
			{
				new QuickAccessWindow(this, data);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
