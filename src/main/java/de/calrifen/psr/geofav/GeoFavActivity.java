/*
 * Shows and edits the geo position bound to the active password held in PasswordHelper.sPassword.
 * If the password already carries coordinates, they are shown along with a reverse-geocoded
 * address, and the button unbinds them. Otherwise the activity listens to the network and GPS
 * providers. Each fix updates mLocation and the on-screen coordinates and address, and the button
 * then writes that fix into the password and saves it. Location updates stop in onPause and start
 * again in onResume while a position is searched.
 */
package de.calrifen.psr.geofav;

import android.app.ActionBar;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;
import de.calrifen.psr.password.PasswordHelper;

/**
 * View for show or set the geo position to the current password
 */
public class GeoFavActivity extends MTO_Activity implements LocationListener, View.OnClickListener
{
  /**
   * Minimum time between location updates, in milliseconds (30 seconds), passed to
   * requestLocationUpdates.
   */
  public static final int GEOFAV_UPATETIME = 30000;
  /**
   * Used in metres, both as the minimum movement between location updates and, in MTO_GeoFav, as
   * the radius within which a password counts as being at its bound position.
   */
  public static final int GEOFAV_ACCURACY = 100;
  
  /**
   * Holds either the parsed saved position or the latest fix; the bind action writes this value
   * into the password.
   */
  private Location mLocation;
  private LocationManager mLocationManager;
  private boolean mIsGpsEnabled;
  private boolean mIsNetworkEnabled;
  
  private TextView mTvStatus;
  private TextView mTvLatitude;
  private TextView mTvLongitude;
  private TextView mTvAddress;
  private Button mBtnBind;
  
  /**
   * Decides what the bind button does: true means a position is stored and a click clears it,
   * false means a click stores mLocation.
   */
  private boolean mLocationBound;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_geofav);
    setupActionbar();

    // no active password or is new
    if (PasswordHelper.sPassword == null || PasswordHelper.sPassword.getID() < 1)
      return;
    
    initLayout();
    
    if (!TextUtils.isEmpty(PasswordHelper.sPassword.getGeoFavLatitude()) && !TextUtils.isEmpty(PasswordHelper.sPassword.getGeoFavLongitude()))
    {
      mLocationBound = true;
      mTvStatus.setText(R.string.geofav_saved_position);
      mBtnBind.setText(R.string.geofav_unbind);
      mTvLatitude.setText(getString(R.string.geofav_latitude, PasswordHelper.sPassword.getGeoFavLatitude()));
      mTvLongitude.setText(getString(R.string.geofav_longitude, PasswordHelper.sPassword.getGeoFavLongitude()));
      // The empty provider name marks this as a location built by hand from stored strings rather
      // than one that came from a provider.
      mLocation = new Location("");
      try
      {
        mLocation.setLatitude(Double.parseDouble(PasswordHelper.sPassword.getGeoFavLatitude()));
        mLocation.setLongitude(Double.parseDouble(PasswordHelper.sPassword.getGeoFavLongitude()));
      }
      catch (NumberFormatException e)
      {
        // A coordinate that fails to parse is only logged; the address lookup still runs with
        // whatever values the location holds.
        e.printStackTrace();
      }
      
      // The lookup runs off the UI thread and fills mTvAddress with a multi-line address when
      // done.
      MTO_GeoFav.AddressFinder af = new MTO_GeoFav.AddressFinder(this, mTvAddress, mLocation, false);
      af.execute();
    }
    else
    {
      mLocationBound = false;
      mTvStatus.setText(R.string.geofav_status_search);
      mBtnBind.setText(R.string.geofav_bind);
      initGps();
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Updates are only registered when initGps ran, so the manager is null for passwords that
    // already had a bound position.
    if (mLocationManager != null)
      mLocationManager.removeUpdates(this);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (mLocationManager != null && !mLocationBound)
      initGps();
  }
  
  /**
   * Initialize actionbar
   */
  private void setupActionbar()
  {
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    // Only the custom view is shown, so the inflated back arrow below replaces the home icon and
    // title.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    
    View actionbarButton = getLayoutInflater().inflate(R.layout.actionbar_homebutton, null);
    ImageView icon = (ImageView) actionbarButton.findViewById(R.id.home_icon);
    icon.setImageResource(R.drawable.ic_nav_prev_light);
    actionbarButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        GeoFavActivity.this.finish();
      }
    });
    actionBar.setCustomView(actionbarButton);
  }

  /**
   * Initialize layout of this activity
   */
  private void initLayout()
  {
    mTvStatus = (TextView) findViewById(R.id.geofav_status);
    mTvAddress = (TextView) findViewById(R.id.geofav_address);
    // The address line shows the searching text until an AddressFinder replaces it with an address
    // or the not-found text.
    mTvAddress.setText(R.string.geofav_status_search);
    mTvLatitude = (TextView) findViewById(R.id.geofav_latitude);
    mTvLongitude = (TextView) findViewById(R.id.geofav_longitude);
    mBtnBind = (Button) findViewById(R.id.geofav_bind);
    mBtnBind.setOnClickListener(this);
  }

  /**
   * initialize geo location system
   */
  private void initGps()
  {
    mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    mIsGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    mIsNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    // With both providers off, the status says so and no updates are requested, so mLocation stays
    // as it was.
    if (!mIsGpsEnabled && !mIsNetworkEnabled)
    {
      mTvStatus.setText(R.string.geofav_gps_disabled);
    }
    else
    {
      // The network provider is tried first, and its last known fix is shown at once instead of
      // waiting for the first update.
      if (mIsNetworkEnabled)
      {
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GEOFAV_UPATETIME,
            GEOFAV_ACCURACY, this);
        
        if (mLocationManager != null)
        {
          mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          onLocationChanged(mLocation);
        }
      }
      
      if (mIsGpsEnabled)
      {
        // GPS is only requested when the network step left mLocation null, for example when the
        // network provider is off or has no cached fix.
        if (mLocation == null)
        {
          mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GEOFAV_UPATETIME,
              GEOFAV_ACCURACY, this);
          
          if (mLocationManager != null)
          {
            mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            onLocationChanged(mLocation);
          }
        }
      }
    }
  }

  @Override
  public void onLocationChanged(Location loc)
  {
    // getLastKnownLocation can return null; such calls are ignored so the previous fix and texts
    // stay on screen.
    if (loc != null)
    {
      mLocation = loc;
      mTvStatus.setText(R.string.geofav_status_found);
      // Every new fix starts a fresh address lookup, so with 30-second updates the address text
      // follows the device.
      MTO_GeoFav.AddressFinder af = new MTO_GeoFav.AddressFinder(this, mTvAddress, loc, false);
      af.execute();
      mTvLatitude.setText(getString(R.string.geofav_latitude, String.valueOf(mLocation.getLatitude())));
      mTvLongitude.setText(getString(R.string.geofav_longitude, String.valueOf(mLocation.getLongitude())));
    }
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

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.geofav_bind:
      {
        if (PasswordHelper.sPassword != null)
        {
          if (mLocationBound)
          {
            // unbind password from current position
            mBtnBind.setText(R.string.geofav_bind);
            mLocationBound = false;
            // Empty strings mark the password as unbound, which is exactly what onCreate tests
            // with TextUtils.isEmpty.
            PasswordHelper.sPassword.setGeoFavLatitude("");
            PasswordHelper.sPassword.setGeoFavLongitude("");
            PasswordHelper.sPassword.save(true, true);
            // Restarts the search so a new position can be bound right after unbinding; the
            // unbound position is dropped first.
            mLocation = null;
            initGps();
          }
          else
          {
            // no position found yet, nothing to bind
            if (mLocation == null)
              break;

            // bind password to current position
            mBtnBind.setText(R.string.geofav_unbind);
            mLocationBound = true;
            // Coordinates are stored as decimal strings, such as 52.52 giving "52.52", which
            // onCreate and MTO_GeoFav parse back with Double.parseDouble.
            PasswordHelper.sPassword.setGeoFavLatitude(String.valueOf(mLocation.getLatitude()));
            PasswordHelper.sPassword.setGeoFavLongitude(String.valueOf(mLocation.getLongitude()));
            PasswordHelper.sPassword.save(true, true);
          }
        }
        break;
      }
    }
  }
}
