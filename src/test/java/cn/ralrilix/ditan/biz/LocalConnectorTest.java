/*
 * Tests LocalConnector's two readers of device position. getCGI builds a four-part cell identity
 * from the telephony service, and getLocation chooses among last known locations. Location
 * permission is granted before each test.
 */
package cn.ralrilix.ditan.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

@RunWith(RobolectricTestRunner.class)
public class LocalConnectorTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void grantLocation() throws Exception {
		// 静态保存的系统服务属于前一个测试的 Application
		for (String name : new String[] { "locationManager", "telephoneManager" }) {
			Field field = LocalConnector.class.getDeclaredField(name);
			field.setAccessible(true);
			// Both static fields are nulled by reflection, so LocalConnector fetches its services
			// again from this test's application. The names must match its private fields exactly,
			// or getDeclaredField throws.
			field.set(null, null);
		}
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Test
	public void cellIdAndAreaCodeComeFromTheirOwnPlaces() {
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4097, 28001);
		shadowOf(tm).setCellLocation(cell);
		// The operator string 46000 splits into MCC "460" and MNC "00". The cell id 28001 comes
		// before the area code 4097.
		assertArrayEquals(new String[] { "460", "00", "28001", "4097" }, LocalConnector.getCGI(app));
	}

	@Test
	public void staleGpsFixFallsBackToNetwork() {
		LocationManager lm = app.getSystemService(LocationManager.class);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		// A GPS fix ten minutes old is stale here, so the network fix is returned, longitude
		// first, then latitude.
		gps.setTime(System.currentTimeMillis() - 10 * 60 * 1000);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		Location net = new Location(LocationManager.NETWORK_PROVIDER);
		net.setLongitude(116.4);
		net.setLatitude(39.9);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		assertArrayEquals(new Double[] { 116.4, 39.9 }, LocalConnector.getLocation(app));
	}
}
