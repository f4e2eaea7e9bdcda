/*
 * Reads device identity, GPS or network position, and cell-tower data from Android system
 * services. Identifiers and service handles are cached in static fields, so later calls skip the
 * lookups. getClientKey, getClientKey2 and getCGI share one lazily fetched TelephonyManager, while
 * getLocation keeps its own LocationManager. A call needs a non-null Context to obtain the service
 * and to check runtime permissions. Without the permission, the key methods return the cached
 * value and the location methods return null, rather than throwing.
 */
package cn.ralrilix.ditan.biz;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Date;

public class LocalConnector {
    /**
     * Cached result of getClientKey. Empty means not yet resolved. Once it is non-empty it is
     * returned without touching the telephony service again.
     */
    public static String ck = "";//设备id,有可能非唯一

    /**
     * Cached raw device id from getClientKey2. It follows the same rule as ck: an empty value
     * means unresolved.
     */
    public static String ck2 = "";//使用deviceId

    /**
     * Set by getLocation from the first non-null Context and reused for the rest of the process.
     */
    private static LocationManager locationManager;

    /**
     * Shared by getClientKey, getClientKey2 and getCGI. Whichever of them first runs with a
     * non-null Context fills it.
     */
    private static TelephonyManager telephoneManager;

    /**
     * Private, so the class is used only through its static methods.
     */
    private LocalConnector() {
    }

    /**
     * 获取标识码
     *
     * @return 依次尝试 deviceId、SIM 序列号、subscriberId, 长度不足10位时返回 null
     * <p>
     * 或者 :
     * 无权限时返回当前缓存值(初始为空字符串)
     */
    public static String getClientKey(Context activ) {
        // The service is fetched once. A null Context leaves it null, and the early return below
        // then hands back the cached key.
        if (telephoneManager == null && activ != null) {
            telephoneManager = (TelephonyManager) activ.getSystemService(Context.TELEPHONY_SERVICE);
        }

        // A cached non-empty key skips everything, including the permission check. A key read
        // earlier is still returned even if the permission is later revoked.
        if (telephoneManager == null || !TextUtils.isEmpty(ck)) {
            return ck;
        }

        // Reached only when the service exists but no key is cached yet. The Context is still
        // needed for the permission check below.
        if (activ == null) {
            return null;
        }

        if (ActivityCompat.checkSelfPermission(activ, Manifest.permission
                .READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ck;
        }

        // Fallback chain: each source is kept only if it has at least 10 characters. For example,
        // a 15-digit device id is kept, while an 8-character one moves on to the SIM serial and
        // then the subscriber id.
        ck = telephoneManager.getDeviceId();
        if (ck == null || ck.length() < 10) {
            ck = telephoneManager.getSimSerialNumber();
        }

        if (ck == null || ck.length() < 10) {
            ck = telephoneManager.getSubscriberId();
        }

        // All three sources were too short or null. The cache is reset to empty so the next call
        // retries, and null is returned instead of the short value.
        if (ck == null || ck.length() < 10) {
            ck = "";
            return null;
        }

        return ck;
    }

    /**
     * Same caching and permission flow as getClientKey, but the device id is stored as-is, with no
     * length check and no fallback. A null result leaves ck2 empty, so the next call asks again.
     */
    public static String getClientKey2(Context activ) {
        if (telephoneManager == null && activ != null) {
            telephoneManager = (TelephonyManager) activ.getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (telephoneManager == null || !TextUtils.isEmpty(ck2)) {
            return ck2;
        }

        if (activ == null) {
            return null;
        }

        if (ActivityCompat.checkSelfPermission(activ, Manifest.permission
                .READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ck2;
        }

        ck2 = telephoneManager.getDeviceId();
        return ck2;
    }

    /**
     * 获取gps 经纬度
     *
     * @return : double[]{longitude, latitude}
     */
    public static Double[] getLocation(Context activ) {
        String contextString = Context.LOCATION_SERVICE;
        // The manager is fetched once. A later call with a null Context still finds the cached
        // manager, but then returns null at the Context check.
        if (activ != null && locationManager == null) {
            // 通过系统服务取得LocationManager对象
            locationManager = (LocationManager) activ.getSystemService(contextString);
        }
        if (locationManager == null) {
            return null;
        }

        if (activ == null) {
            return null;
        }

        // GPS and network results are kept in separate variables so that a fresh GPS fix takes
        // precedence. The network provider is queried only when no fresh GPS fix was found.
        Double lat = null;
        Double lng = null;
        Double nLat = null;
        Double nLng = null;
        try {
            // Either fine or coarse location permission is enough. Null is returned only when both
            // are missing.
            if (ActivityCompat.checkSelfPermission(activ, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activ, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                return null;
            }
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                Date d = new Date();
                // 只使用5分钟内的gps定位
                if (d.getTime() - location.getTime() < 5 * 60 * 1000) {
                    lng = location.getLongitude();
                    lat = location.getLatitude();
                }
            }
            if (lng == null) {
                try {
                    location = locationManager.getLastKnownLocation(LocationManager
                            .NETWORK_PROVIDER);//use wifi
                } catch (IllegalArgumentException e) {
                    // 没有 network provider
                }
                // Network fixes have no age limit, unlike the GPS branch.
                if (location != null) {
                    nLng = location.getLongitude();
                    nLat = location.getLatitude();
                }
            }
        } catch (Exception e) {
            // Any other failure from the location service, such as a SecurityException, yields
            // null.
            return null;
        }

        //return gps
        if ((lng != null || lat != null)) {
            return new Double[]{lng, lat};
        }

        //return network
        if (nLat != null || nLng != null) {
            return new Double[]{nLng, nLat};
        }
        return null;
    }

    /**
     * 获取 Location Area Code
     *
     * @return cgi : [String]{Mobile Country Code, Mobile Network Code, CellID, Location Area
     * Code}
     * 或者 :
     * return null 无权限或无位置信息
     */
    public static String[] getCGI(Context activ) {
        String mcc = null;
        String mnc = null;
        String lac = null;
        String cellid = null;
        if (activ != null && telephoneManager == null) {
            telephoneManager = (TelephonyManager) activ.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (telephoneManager == null) {
            return null;
        }

        // The operator code is the MCC's 3 digits followed by the MNC. For example, "46000" splits
        // into mcc "460" and mnc "00". Codes shorter than 5 characters leave both null, so the
        // method ends with null.
        String operator = telephoneManager.getNetworkOperator(); //获取运营商代号
        if (operator != null && operator.length() > 4) {
            mcc = operator.substring(0, 3);
            mnc = operator.substring(3, 5);
        }

        // Parsing the operator code needs no permission. The Context is needed only for the
        // location permission check that follows.
        if (activ == null) {
            return null;
        }
        if (ActivityCompat.checkSelfPermission(activ, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager
                .PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activ, Manifest
                .permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            return null;
        }
        CellLocation location = telephoneManager.getCellLocation(); // 获取CellLocation对象
        if (location != null) {
            // The CellLocation's string form is parsed by dropping its first and last characters
            // and splitting on commas. A string such as "[1234,5678,9]" gives lac 1234 and cellid
            // 5678. A value of -1 marks an unknown field and is treated as missing.
            String loaction_info = location.toString();
            if (loaction_info != null) {
                String[] locationStr = loaction_info.substring(1, loaction_info.length() - 1)
                        .split(",");
                if (locationStr.length > 1) {
                    cellid = !"-1".equals(locationStr[1]) ? locationStr[1] : null; // 获取CellID
                    lac = !"-1".equals(locationStr[0]) ? locationStr[0] : null; // 获取LAC
                }
            }
        }

        // All four parts must be present, or null is returned. In the output, cellid comes before
        // lac.
        return (mcc == null || mnc == null || lac == null || cellid == null) ? null : new
                String[]{mcc, mnc, cellid,
                lac};
    }
}
