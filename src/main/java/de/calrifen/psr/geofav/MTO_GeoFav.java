/*
 * Tracks the device's latest location in a static field shared by the whole process. It tells
 * whether a password's bound position lies near that location, and turns locations into readable
 * addresses. The constructor registers the new object as listener with the network provider, and
 * with GPS when no network fix is available, in place of the object registered before. Every update
 * overwrites sCurrentLocation, which compareToCurrentLocation then reads. AddressFinder runs
 * getAddressFromLocation in the background and writes the result into a TextView.
 */
package de.calrifen.psr.geofav;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import de.calrifen.psr.R;
import de.calrifen.psr.password.MTO_Password;

import java.io.IOException;
import java.util.List;

public class MTO_GeoFav implements LocationListener
{
  /**
   * Shared by all instances; it stays null until a provider delivers a fix, and while it is null
   * no password matches.
   */
  public static Location sCurrentLocation;

  /** The object registered for updates; a new object takes its place. */
  private static MTO_GeoFav sListener;

  public MTO_GeoFav(final Context context)
  {
    ((Activity) context).runOnUiThread(new Runnable()
    {
      public void run()
      {
        // get current location for geofav check
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (sListener != null)
          locationManager.removeUpdates(sListener);
        sListener = MTO_GeoFav.this;
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGpsEnabled || isNetworkEnabled)
        {
          if (isNetworkEnabled)
          {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GeoFavActivity.GEOFAV_UPATETIME,
                GeoFavActivity.GEOFAV_ACCURACY, MTO_GeoFav.this);

            if (locationManager != null)
            {
              sCurrentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
              onLocationChanged(sCurrentLocation);
            }
          }

          if (isGpsEnabled)
          {
            // GPS is only registered when the network step produced no fix.
            if (sCurrentLocation == null)
            {
              locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GeoFavActivity.GEOFAV_UPATETIME,
                  GeoFavActivity.GEOFAV_ACCURACY, MTO_GeoFav.this);

              if (locationManager != null)
              {
                sCurrentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                onLocationChanged(sCurrentLocation);
              }
            }
          }
        }
      }
    });
  }

  @Override
  public void onLocationChanged(Location loc)
  {
    // A null argument, as passed when no last known location exists, also clears the shared
    // location.
    sCurrentLocation = loc;
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras)
  {
  }

  @Override
  public void onProviderEnabled(String provider)
  {
  }

  @Override
  public void onProviderDisabled(String provider)
  {
  }

  /**
   * compares password geofav location to current loction
   * 
   * @param pwd
   *          password
   * @return true if currentLocation is near location
   */
  public boolean compareToCurrentLocation(MTO_Password pwd)
  {
    // A password without both coordinates never matches.
    if (!TextUtils.isEmpty(pwd.getGeoFavLatitude()) && !TextUtils.isEmpty(pwd.getGeoFavLongitude()))
    {
      Location passwordLocation = new Location("");
      try
      {
        passwordLocation.setLatitude(Double.parseDouble(pwd.getGeoFavLatitude()));
        passwordLocation.setLongitude(Double.parseDouble(pwd.getGeoFavLongitude()));
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }

      if (sCurrentLocation != null && passwordLocation != null)
      {
        // distanceTo returns metres, so with the 100 m limit a password bound 80 m away matches
        // and one exactly 100 m away does not, because the comparison is strict.
        float difference = sCurrentLocation.distanceTo(passwordLocation);
        if (difference < GeoFavActivity.GEOFAV_ACCURACY)
          return true;
      }
    }

    return false;
  }

  /**
   * Reverse-geocodes one location off the UI thread and shows the result in the given TextView.
   */
  public static class AddressFinder extends AsyncTask<Void, Void, String>
  {
    private Context context;
    private TextView tv;
    private Location location;
    private boolean oneLine;

    public AddressFinder(Context ctx, TextView t, Location l, boolean singleLine)
    {
      context = ctx;
      location = l;
      tv = t;
      oneLine = singleLine;
    }

    @Override
    protected String doInBackground(Void... params)
    {
      // A missing context, location or view yields an empty result, which onPostExecute shows as
      // the not-found text.
      if (context != null && location != null && tv != null)
        return getAddressFromLocation(context, location, oneLine);
      else
        return "";
    }

    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);

      if (tv != null)
      {
        // Runs on the UI thread, so the view can be updated directly here.
        if (TextUtils.isEmpty(result))
          tv.setText(R.string.geofav_status_notfound);
        else
          tv.setText(result);
      }
    }
  }

  /**
   * get current address (String) from geo location
   * 
   * @param ctx
   *          context
   * @param loc
   *          location
   * @param oneline
   *          true if address is only one line
   * @return string with the current address
   */
  public static String getAddressFromLocation(Context ctx, Location loc, boolean oneline)
  {
    if (loc != null)
    {
      Geocoder gcd = new Geocoder(ctx);
      List<Address> addresses = null;
      try
      {
        // Asks for at most one address. The call is blocking, which is why it runs from
        // AddressFinder's background step.
        addresses = gcd.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
      }
      catch (IOException e)
      {
        // A failed lookup is only logged; addresses stays null and the method returns the empty
        // string.
        e.printStackTrace();
      }
      if (addresses != null && addresses.size() > 0)
      {
        Address addr = addresses.get(0);
        String addressStr = "";
        // getMaxAddressLineIndex() returns the index of the last line
        for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++)
        {
          if (i == 0)
            addressStr = addr.getAddressLine(i);
          else
          {
            // Lines "Main St 1" and "12345 City" become "Main St 1, 12345 City" in one-line mode,
            // or are joined with a line break otherwise.
            if (oneline)
              addressStr += ", " + addr.getAddressLine(i);
            else
              addressStr += "\n" + addr.getAddressLine(i);
          }
        }

        // The joined text is inserted into the address string resource. An address with no lines
        // leaves addressStr empty but still goes through the resource.
        return ctx.getString(R.string.geofav_address, addressStr);
      }
    }

    return "";
  }
}
