package com.lantarex.android.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Process;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lantarex.android.locale.Language;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Utility methods for extracting information about the actual physical device.
 * This includes things like permissions, system version, locale, display size, etc.
 *
 */
public class DeviceInfo
{
    /** tag used for logging. */
    private static final String tag = DeviceInfo.class.getName();
    
    /* The android locale */
    public static final Language locale = detectLocale();
    
    /* No instances of this class allowed. */
    private DeviceInfo() {}
    
	/**
	 * Determines if the specified permission was granted to this app.
	 * @param context the app's context
	 * @param permission the name of the permission
	 * @return whether or not te specified permission was granted to this app
	 */
	public static boolean hasPermission(Context context, String permission)
	{
		// Checks against this process's own pid and uid, so the answer is about this app only.
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}
	
	/** Returns the storage roots derived from the app's external files directories. */
	public static File[] getExternalStorageRoots(Context context) {  
		// Entries can be null for volumes that are currently unavailable; those are skipped below.
		File[] externalFilesDirs = context.getExternalFilesDirs(null);
		List<File> externalRoots = new ArrayList<>(externalFilesDirs.length);
		for(File f: externalFilesDirs) {
	        if(f==null) continue;
	        String path = f.getAbsolutePath();
	        // Cuts "Android/data/" and everything after it. For example,
	        // "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0/". A path
	        // without that segment is kept whole.
	        File root = new File(path.replaceFirst("(Android\\/data\\/).*$", ""));
	        externalRoots.add(root);
		}
		
		File[] result = new File[externalRoots.size()];
        return externalRoots.toArray(result);  
	}
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getLocaleName() {
		return locale.toString();
	}
	
	/**
	 * Returns the size of the navigation bar (bottom navigation bar). If the navigation bar
	 * is at the side of the screen it will be 0x0.
	 * 
	 * @return size of navigation bar
	 */
	public static Point getNavigationBarSize(Context context) {
	    final Point displaySize = getDisplaySize(context);
	    final Point realSize = getRealDisplaySize(context);
	    // Only a bottom bar shows up as a height difference. A side bar changes the width instead
	    // and yields (0,0). For example, a real size of 1080x1920 and a usable size of 1080x1794
	    // give (0,126).
	    if (displaySize.y < realSize.y) {
	        return new Point(0, realSize.y - displaySize.y);
	    } else {
	        return new Point();
	    }
	}
	
	/**
	 * Returns whether the device is a tablet or not.
	 * 
	 * @param context
	 * @return True if device is a tablet.
	 */
	public static boolean isTablet(Context context) {
	    final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // Uses the smaller side, so orientation does not matter. For example, 1200x1920 px at
	    // density 2.0 is 600x960 dp, which counts as a tablet.
	    final int heightDp = (int) (metrics.heightPixels / metrics.density);
	    final int widthDp = (int) (metrics.widthPixels / metrics.density);
	    return Math.min(heightDp, widthDp) >= 600;       
	}
	
	@SuppressWarnings("deprecation")
	public static String getUserName(Context context) {
		if (hasPermission(context, android.Manifest.permission.READ_CONTACTS)) {
			Logger.info(tag, "Checking for name from contacts");

			final String[] fields = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};  
			Cursor userCursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);  
			if (userCursor != null && userCursor.getCount() > 0 && userCursor.moveToFirst()) {
				int nameFieldColumnIndex = userCursor.getColumnIndex(fields[0]);
				String name = userCursor.getString(nameFieldColumnIndex);
				// The cursor is closed on both paths: here after reading, or in the else branch
				// when it is empty.
				userCursor.close();
				if (name != null && name.length() > 0) {
					Logger.info(tag, "Returning name from Contact's Display name " + name);
					// we were able to extract their real name, return it
					return name;
				}
			} else if (userCursor != null) {
				userCursor.close();
			}
		}
		
		// We don't have access to the contact database, or the user doesn't have a profile, use their email address
		Logger.info(tag, "Checking for name from accounts");
		//First try to get from AccountManager information
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		// The first Google account with a non-empty name is used.
		for (Account account : accounts) {
			if (account.name != null && account.name.length() > 0) {
				Logger.info(tag, "Returning name from Accounts " + account.name);
				// we have a valid account, return the account name
				return account.name;
			}
		}

		// Next try TelephonyManager
		TelephonyManager tMgr =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The phone number is read only when READ_PHONE_STATE is granted.
		if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			String phoneNumber = tMgr.getLine1Number();
			if (phoneNumber != null && phoneNumber.length() > 0) {
				Logger.info(tag, "Returning name from TelephonyManager " + phoneNumber);
				// we have a valid phone number, use it as their unique identifier
				return phoneNumber;
			}
		}

		// This is the last fallback. SIM_STATE_READY and any unlisted state fall through to a
		// label based on the phone type.
		switch (tMgr.getSimState()) {
			// if we got here, the user doesn't have a contact on the phone, not signed in, and
			// doesn't have a valid phone number, so describe the device by its SIM state
			case TelephonyManager.SIM_STATE_UNKNOWN:
				return "Android Device (SIM Unknown)";
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				return "Android Device (Locked SIM Card)";
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				return "Android Device (SIM Pin Required)";
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				return "Android Device (SIM PUK Required)";
			case TelephonyManager.SIM_STATE_ABSENT:
				return "Android Device";
			case TelephonyManager.SIM_STATE_READY:
			default:
				switch (tMgr.getPhoneType()) {
					case TelephonyManager.PHONE_TYPE_CDMA:
						return "Android Device (CDMA)";
					case TelephonyManager.PHONE_TYPE_GSM:
						return "Android Device (GSM)";
					case TelephonyManager.PHONE_TYPE_NONE:
					default:
						return "Unknown Android Device";
				}
		}
	}
	
	public static String getDeviceDescription() {
		return "Android " + android.os.Build.VERSION.RELEASE + " (" + android.os.Build.MODEL + ")";
	}
	
	/**
	 * Gets the real size of the display, including the navigation bar if present.
	 * 
	 * @param context
	 * @return the real size of the display.
	 */
	public static Point getRealDisplaySize(Context context) {
		// getRealSize includes system decorations and getSize excludes them. getNavigationBarSize
		// measures their difference.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point size = new Point();
	    display.getRealSize(size);
	    return size;
	}


	/**
	 * Gets the size of the part of the display that contains the actual screen,
	 * without the navigation bar.
	 * 
	 * @param context 
	 * @return the size of the display, not including the navigation bar
	 */
	public static Point getDisplaySize(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    return size;
	}

	public static File[] getFallbackStorageDirs(Context context) {
		File[] fallbackDirs = null;
		
		// External roots are returned only when "/" cannot be listed. Otherwise the result is
		// null, and callers must handle that.
		if(new File("/").listFiles()==null) {
			fallbackDirs = getExternalStorageRoots(context);
		}
		return fallbackDirs;
	}
        
	/** Detect the device locale and return the closest match we support. */
	private static Language detectLocale() {
		// Locale.toString gives the "lang_COUNTRY" form, for example "pt_BR". Lowercasing with
		// Locale.US keeps the result the same under a Turkish default locale.
		String localeString = Locale.getDefault().toString();
		Logger.info(tag, "Determined that device locale is " + localeString);
		
		// Anything unmatched stays EN_US, including an empty locale string.
		Language adjustedLocale = Language.EN_US;
		if (localeString != null && localeString.length() != 0) {
			String loc = localeString.toLowerCase(Locale.US);
			Logger.debug(tag, "Calculating closest match to " + loc);
			if (loc.startsWith("en")) {
				// English is the base rep, there is nothing to translate
			} else if (loc.startsWith("de")) {
				adjustedLocale = Language.DE;
			} else if (loc.startsWith("fi")) {
				adjustedLocale = Language.FI;	
			} else if (loc.startsWith("fr")) {
				adjustedLocale = Language.FR;
			} else if (loc.startsWith("it")) {
				adjustedLocale = Language.IT;
			} else if (loc.startsWith("nl")) {
				adjustedLocale = Language.NL;
			} else if (loc.startsWith("tr")) {
				adjustedLocale = Language.TR;
			} else if (loc.startsWith("ja")) {
				adjustedLocale = Language.JA;
			} else if (loc.startsWith("sv")) {
				adjustedLocale = Language.SV_SE;
			}  else if (loc.startsWith("es")) {
				// Only the exact string selects a regional variant. "es_es" gives ES_SP, while
				// "es_mx" gives ES.
				if (loc.equals("es_es")) {
					adjustedLocale = Language.ES_SP;
				} else {
					adjustedLocale = Language.ES;
				}
			} else if (loc.startsWith("pt")) {
				if (loc.equals("pt_br")) {
					adjustedLocale = Language.PT_BR;
				} else if (loc.equals("pt_pt")) {
					adjustedLocale = Language.PT_PT;
				} else {
					// just a general portuguese, or some other variant, use brazillian
					adjustedLocale = Language.PT_BR;
				}
			} else if (loc.startsWith("zh")) {
				// Only exactly "zh_tw" gives ZH. Every other Chinese locale, such as "zh_hk",
				// gives ZH_HANS.
				if (loc.equals("zh_tw")) {
					adjustedLocale = Language.ZH;
				} else {
					adjustedLocale = Language.ZH_HANS;
				}
			} else {
				Logger.error(tag, "Unable to find a match, returning EN_US for locale: " + loc);
			}
		}
		
		return adjustedLocale;
	}
        
    /**
     * The "-navbar" suffix is chosen only when includeNavbar is true and the bottom navigation bar
     * height is 0.
     */
    public static String getDeviceType(Context context, boolean includeNavbar) {
        final StringBuilder deviceType = new StringBuilder();
        if (isTablet(context)) {
        	if (includeNavbar && getNavigationBarSize(context).y == 0) {
        		deviceType.append("androidtablet-navbar");
        	} else {
        		deviceType.append("androidtablet-no_navbar");
        	}
        } else {
        	if (includeNavbar && getNavigationBarSize(context).y == 0) {
        		deviceType.append("android-navbar");
        	} else {
        		deviceType.append("android-no_navbar");
        	}
        }

        return deviceType.toString();
        
    }
        
     public static String getHostName() {
		String hostName = lookupHostName();
		// Never returns null; the result is "" when no name was found.
		return hostName == null ? "" : hostName;
     }
        
     private static String lookupHostName() {
		String hostName = null;
		try {
			// If several non-loopback addresses qualify, the last one wins. getCanonicalHostName
			// may do a reverse DNS lookup, so this can block.
			for (NetworkInterface networkInterface: Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress inetAddress: Collections.list(networkInterface.getInetAddresses())) {
					if (!inetAddress.isLoopbackAddress()) {
						if(!inetAddress.getCanonicalHostName().equals(inetAddress.getHostAddress())) {
							hostName = inetAddress.getHostName(); 
						}
					}
				}
			}
		} catch (SocketException ex) {
			Logger.warn(tag, ex);
		}
		
		return hostName;
    }
        
    /**
     * Get the number of degrees the device is rotated from its natural position given the relative rotation.
     * 
     * @param rotation - the relative rotation of the device
	 * @return the number of degrees to rotate the image for the correct upright orientation
     */
    public static int getRotationDegrees(int rotation) {
    	// Values other than the four Surface constants give 0.
    	int rotationDegrees = 0;
		//Get the relative rotation of the device and change it to degrees.
		switch (rotation) {
		case Surface.ROTATION_0:
			rotationDegrees = 0;
			break;
		case Surface.ROTATION_90:
			rotationDegrees = 90;
			break;
		case Surface.ROTATION_180:
			rotationDegrees = 180;
			break;
		case Surface.ROTATION_270:
			rotationDegrees = 270;
			break;
		}
		return rotationDegrees;
    }
    
    /** Returns the fixed device id. */
    public static String getFixedId() {
		// The same constant on every call.
		return "2166554623";
	}
}
