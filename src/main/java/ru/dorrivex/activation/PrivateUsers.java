/*
 * Holds two fixed lists of telephony device identifiers and answers whether a given identifier, or
 * the current device's, appears in them. The constructor fills both static lists, and each check
 * lowercases the identifier before a plain contains lookup. Null identifiers, empty strings and
 * telephony exceptions all yield false.
 */
package ru.dorrivex.activation;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class PrivateUsers
{
    /**
     * Static, so each new instance clears and refills the lists shared by every instance.
     */
    private static ArrayList<String> private_users;
    private static ArrayList<String> trust_devices;

    public PrivateUsers()
    {
        private_users = new ArrayList<String>();
        trust_devices = new ArrayList<String>();

        private_users.add("353509031570008");
        private_users.add("355302041737868");
        private_users.add("355557050932433");
        private_users.add("3539950507373237");
        private_users.add("012682002069749");
        private_users.add("355067043192426");
        private_users.add("356772049379187");
        private_users.add("356216042294860");
        private_users.add("359585040194539");
        private_users.add("359616040545683");
        private_users.add("356440042583268");
        private_users.add("355310043542855");
        private_users.add("352212048782127");
        private_users.add("358593044694448");
        private_users.add("358593044694455");
        private_users.add("352961040655026");
        private_users.add("358510042288163");
        private_users.add("352666042046245");
        private_users.add("357496044937919");
        private_users.add("353833044665567");
        private_users.add("353043044381963");
        private_users.add("862999011109790");
        private_users.add("353627052111690");
        private_users.add("358968044440713");

        trust_devices.add("353509031570008");
        trust_devices.add("012789001844350");
    }

    /**
     * Null or empty IDs return false without a lookup.
     */
    public boolean isPrivateUser(String id)
    {
        boolean res = false;

        if(id != null && id.length() > 0)
            if(private_users.contains(id.toLowerCase()))
                res = true;

        return res;
    }

    /**
     * Reads the device ID through TelephonyManager; a null ID or any exception gives false.
     */
    public boolean isPrivateUser(Context context)
    {
        boolean res = false;

        try
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String cur_id = telephonyManager.getDeviceId();
			
            if(cur_id != null)
                if(private_users.contains(cur_id.toLowerCase()))
                    res = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Same lookup as isPrivateUser(Context), but against the trust_devices list.
     */
    public boolean isTrustDevice(Context context)
    {
        boolean res = false;

        try
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String cur_id = telephonyManager.getDeviceId();

            if(cur_id != null)
                if(trust_devices.contains(cur_id.toLowerCase()))
                    res = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return res;
    }
}
