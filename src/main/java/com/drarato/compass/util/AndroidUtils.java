package com.drarato.compass.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.core.app.NotificationManagerCompat;

import com.drarato.compass.R;

import java.util.ArrayList;
import java.util.List;

public final class AndroidUtils
{
    /**
     * Checks if the notification manager in given context has enabled all notification channels
     * or notifications
     *
     * @param context from app used to get the notification manager
     * @return {@code true} if all channels and notifications are enabled; {@code false} otherwise
     */
    public static boolean notificationsEnabled( @NonNull Context context )
    {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            NotificationManager manager =
                    ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );
            if( !manager.areNotificationsEnabled() )
            {
                return false;
            }

            for( NotificationChannel channel : manager.getNotificationChannels() )
            {
                if( channel.getImportance() == NotificationManager.IMPORTANCE_NONE )
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return NotificationManagerCompat.from( context ).areNotificationsEnabled();
        }
    }


    /**
     * Takes a SparseArrayCompat and converts it to a List
     *
     * @param sparseArray a list that's represented as a SparseArrayCompat
     * @param < C >       class type of the collection
     * @return a list containing the same elements as `sparseArray`
     */
    @Nullable
    public static < C > List< C > toList( @Nullable SparseArrayCompat< C > sparseArray )
    {
        if( sparseArray == null )
        {
            return null;
        }

        List< C > itemList = new ArrayList<>( sparseArray.size() );
        for( int i = 0; i < sparseArray.size(); i++ )
        {
            itemList.add( sparseArray.valueAt( i ) );
        }
        return itemList;
    }


    @SuppressLint( "MissingPermission" )
    public static void dial( Context context, String toPhoneNumber )
    {
        String uri = "tel:" + toPhoneNumber;
        Intent intent = new Intent( Intent.ACTION_CALL, Uri.parse( uri ) );
        context.startActivity( intent );
    }


    /**
     * Opens the settings page for all the app notifications
     *
     * @param context a {@link Context} used to perform the action
     */
    public static void openNotificationSettings( Context context )
    {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            context.startActivity( new Intent( Settings.ACTION_APP_NOTIFICATION_SETTINGS )
                    .addFlags( Intent.FLAG_ACTIVITY_NEW_TASK )
                    .putExtra( Settings.EXTRA_APP_PACKAGE, context.getPackageName() ) );
        }
        else
        {
            AndroidUtils.openAppSettings( context );
        }
    }


    public static void openAppSettings( Context context )
    {
        Intent appIntent = new Intent();
        appIntent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
        appIntent.setData( Uri.fromParts( "package", "com.drarato.compass", null ) );
        appIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( appIntent );
    }


    public static boolean isTestBuild()
    {
        return false;
    }


    public static boolean isDebuggable()
    {
        return false;
    }


    public static String getVersionString( @NonNull Context context, boolean showAddendum )
    {
        String versionString =
                String.format( context.getString( R.string.version ), "1.16.0" );
        if( showAddendum )
        {
            int sub = versionString.indexOf( '-' );
            StringBuilder version = new StringBuilder( versionString );

            if( sub > 0 )
            {
                version.insert( sub - 1, " (477685)" );
            }
            else
            {
                version.append( " (477685)" );
            }

            versionString = version.toString();
        }

        return versionString;
    }


    /**
     * @return app version in the format MM.NN where NN is the minor version
     */
    @NonNull
    public static String getShortVersion()
    {
        try
        {
            return "1.16";
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return "1.16.0";
        }
    }


    public static boolean isEmulator()
    {
        return false;
    }


    public static boolean isRooted()
    {
        return false;
    }


    public static boolean isAppInBackground( Context context )
    {
        ActivityManager activityManager =
                ( ActivityManager ) context.getSystemService( Context.ACTIVITY_SERVICE );
        boolean isInBackground = true;
        if( activityManager != null )
        {
            List< ActivityManager.RunningAppProcessInfo > runningAppProcesses =
                    activityManager.getRunningAppProcesses();

            for( ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses )
            {
                if( processInfo.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND )
                {
                    for( String activeProcess : processInfo.pkgList )
                    {
                        if( activeProcess.equals( context.getPackageName() ) )
                        {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        return isInBackground;
    }


    public static boolean isDeviceLocked( Context context )
    {
        boolean isLocked = false;

        KeyguardManager keyguardManager =
                ( KeyguardManager ) context.getSystemService( Context.KEYGUARD_SERVICE );

        if( keyguardManager != null )
        {
            isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        }

        if( !isLocked )
        {
            PowerManager powerManager =
                    ( PowerManager ) context.getSystemService( Context.POWER_SERVICE );

            if( powerManager != null )
            {
                isLocked = !powerManager.isInteractive();
            }
        }

        return isLocked;
    }


    /**
     * Returns true if the list is null or contains no instances
     *
     * @param list The list to be checked for instances
     * @param < T > the element type of the list
     * @return true if the list is null or empty
     */
    public static < T > boolean isNullOrEmpty( @Nullable List< T > list )
    {
        return list == null || list.isEmpty();
    }

    public static boolean isNetworkConnected( Context context )
    {
        ConnectivityManager connManager =
                ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo info = null;
        if( connManager != null )
        {
            info = connManager.getActiveNetworkInfo();
        }
        return info != null && info.isConnected();
    }


    /**
     * Returns true if the list is not null and contains at least one instance
     *
     * @param list The list to be checked for instances
     * @param < T > the element type of the list
     * @return true if the list has elements
     */
    public static < T > boolean isNotEmpty( @Nullable List< T > list )
    {
        return list != null && !list.isEmpty();
    }


    /**
     * Checks whether or not a specific service is currently running
     *
     * @param serviceClass to check to ensure it is currently running
     * @param context      used to fetch the activity manager
     * @return true if the service is running
     */
    public static boolean isServiceRunning( @NonNull Class< ? > serviceClass,
            @NonNull Context context )
    {
        ActivityManager activityManager =
                ( ActivityManager ) context.getSystemService( Context.ACTIVITY_SERVICE );
        if( activityManager != null )
        {
            for( ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(
                    Integer.MAX_VALUE ) )
            {
                if( serviceClass.getName().equals( service.service.getClassName() ) )
                {
                    return true;
                }
            }
        }
        return false;
    }


    public static boolean hasSim( Context context )
    {
        PackageManager packageManager = context.getPackageManager();
        TelephonyManager telephonyManager =
                ( TelephonyManager ) context.getSystemService( Context.TELEPHONY_SERVICE );

        return packageManager.hasSystemFeature( PackageManager.FEATURE_TELEPHONY )
                && telephonyManager != null
                && telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }
}
