/*
 * Builds device-bound serial numbers and checks encrypted activation keys against them.
 * getSerialNumber and getUserSerialNumber join a prefix with the telephony device ID (and, for the
 * first, the Android ID), hex-encode the bytes and pass each hex digit through a substitution
 * table. Keys are Java-serialized strings encrypted by the nested ObjectCoder with DES in CBC
 * mode, keyed from a magic-key string. isActivated prefers the copy in the app's private data
 * directory, falls back to a file on shared storage, and copies a valid external key inside.
 * getExistPatcher separately looks for installed packages listed in a small name table.
 */
package ru.dorrivex.activation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApplicationActivation
{
    /**
     * The prefixes become the first segment of a serial number; the magic keys supply the DES key
     * bytes for ObjectCoder.
     */
    public static final String SN_PREFIX_GARVIVAN_PRO = "GARVIVAN_PRO";
    public static final String SN_PREFIX_MODULE_APPMANAGER = "MODULE_APPMANAGER";
    public static final String MAGIC_KEY_GARVIVAN_PRO = "ABSDROMZIKSCPPROGECT";
    public static final String MAGIC_KEY_MODULE_APPMANAGER = "ABSDROMZIKSCPMAMPROGECT";

    /**
     * Default key-file paths on shared storage, meant to be passed as external_key_file to
     * isActivated or setExternalActivationCode.
     */
    public static String EXTERNAL_ACTIVATION_FILE_NAME_SCLEANERPRO = Environment.getExternalStorageDirectory().getPath() + File.separator + "GarviVan Pro" + File.separator + "garvivan_pro_activation.scpkey";
    public static String EXTERNAL_ACTIVATION_FILE_NAME_MODULE_APPMANAGER = Environment.getExternalStorageDirectory().getPath() + File.separator + "GarviVan Pro" + File.separator + "garvivan_module_appmanager_activation.scpkey";

    private Context context;

    private PrivateUsers privateUsers;
    /**
     * These tables are static but rebuilt by every constructor call, so all instances share
     * whatever the latest construction put in them.
     */
    private static Map<String, String> map;
    private static Map<String, String> remap;
    private static Map<String, String> patchers;

    public ApplicationActivation(Context _context)
    {
        context = _context;
        privateUsers = new PrivateUsers();

        // map turns each lowercase hex digit into a different symbol and remap reverses it, so
        // unmapString(mapString(s)) returns s for any string of 0-9 and a-f.
        map = new HashMap<String, String>();

        map.put("0", "X");
        map.put("1", "Y");
        map.put("2", "Z");
        map.put("3", "W");
        map.put("4", "O");
        map.put("5", "P");
        map.put("6", "G");
        map.put("7", "H");
        map.put("8", "I");
        map.put("9", "J");
        map.put("a", "1");
        map.put("b", "9");
        map.put("c", "8");
        map.put("d", "7");
        map.put("e", "6");
        map.put("f", "5");

        remap = new HashMap<String, String>();

        remap.put("X", "0");
        remap.put("Y", "1");
        remap.put("Z", "2");
        remap.put("W", "3");
        remap.put("O", "4");
        remap.put("P", "5");
        remap.put("G", "6");
        remap.put("H", "7");
        remap.put("I", "8");
        remap.put("J", "9");
        remap.put("1", "a");
        remap.put("9", "b");
        remap.put("8", "c");
        remap.put("7", "d");
        remap.put("6", "e");
        remap.put("5", "f");

        // Keys are lowercase package names, because getExistPatcher lowercases installed names
        // before looking them up.
        patchers = new HashMap<String, String>();
        patchers.put("cc.cz.madkite.freedom", "Freedom");
        patchers.put("com.example.sckey", "SCKey");
    }

    /**
     * Scans the package manager's list, including packages whose data remains after uninstall, and
     * returns the display name of the first listed package found, or null when none is installed.
     */
    public String getExistPatcher()
    {
        String name = null;

        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        for(ApplicationInfo packageInfo : packages)
            if(patchers.containsKey(packageInfo.packageName.toLowerCase()))
            {
                name = patchers.get(packageInfo.packageName.toLowerCase());
                break;
            }

        return name;
    }

    public boolean isPrivateUser()
    {
        return privateUsers.isPrivateUser(context);
    }

    public boolean isPrivateUser(String user_id)
    {
        return privateUsers.isPrivateUser(user_id);
    }

    /**
     * Builds "prefix;IMEI;ANDROID_ID", hex-encodes its default-charset bytes, then maps each
     * digit. Example: a prefix byte 0x41 becomes "41" and then "OY". If getDeviceId returns null,
     * "DEFAULT_IMEI" is used, but if the telephony call throws, the IMEI segment is left out
     * entirely.
     */
    public String getSerialNumber(String prefix)
    {
        String sn = prefix;
        String IMEI = "DEFAULT_IMEI";
        String ANDROID_ID = "DEFAULT_ANDROID_ID";

        try
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String cur_id = telephonyManager.getDeviceId();

            if(cur_id != null)
                IMEI = cur_id;

            sn += ";" + IMEI;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String and_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if(and_id != null)
            ANDROID_ID = and_id;

        sn += ";" + ANDROID_ID;

        sn = convertSimbols(sn.getBytes());

        return mapString(sn);
    }

    /**
     * Same as getSerialNumber but without the Android ID; isKeyValid accepts a key matching either
     * form.
     */
    public String getUserSerialNumber(String prefix)
    {
        String sn = prefix;
        String IMEI = "DEFAULT_IMEI";

        try
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String cur_id = telephonyManager.getDeviceId();

            if(cur_id != null)
                IMEI = cur_id;

            sn += ";" + IMEI;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        sn = convertSimbols(sn.getBytes());

        return mapString(sn);
    }	

    /**
     * Splits into groups of four joined by hyphens. Trace "ABCDEFGHI": i=0 gives "ABCD-", i=4
     * gives "EFGH-", i=8 fails 8+4<9 and appends "I". When the length is a multiple of four, the
     * last pass appends an empty substring, so no trailing hyphen appears.
     */
    public String decorateString(String sn)
    {
        String newstr = "";
        int i = 0;

        do {
            if(i + 4 < sn.length())
                newstr += sn.substring(i, i + 4) + "-";
            else
                newstr += sn.substring(i, sn.length());

            i += 4;
        } while(i <= sn.length());

        return newstr;
    }

    /**
     * Returns null when decryption, deserialization or the cast to String fails, since every
     * exception is caught here.
     */
    public String decodeCodeToString(String magic_key, byte[] key)
    {
        String str = null;

        try
        {
            ObjectCoder oc = new ObjectCoder(magic_key.getBytes(), "foryouSG".getBytes());
            str = (String)oc.decrypt(key);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Hyphens are stripped first, so a serial shown through decorateString encrypts to the same
     * key as the raw one. Returns null if encryption throws.
     */
    public byte[] getActivationCode(String sn, String magic_key)
    {
        byte[] enc_data = null;
        String nsn = "";

        if(sn.contains("-"))
        {
            String[] groups = sn.split("-");

            for(int i = 0; i < groups.length; i++)
                nsn += groups[i];
        }
        else
            nsn = sn;

        ObjectCoder oc = new ObjectCoder(magic_key.getBytes(), "foryouSG".getBytes());

        try
        {
            enc_data = oc.encrypt(nsn);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return enc_data;
    }

    /**
     * Decrypts the key and compares it case-insensitively with the full serial, then with the
     * IMEI-only serial. Any exception, including a wrong key or a non-String payload, counts as
     * invalid.
     */
    public boolean isKeyValid(byte[] key, String magic_key, String prefix)
    {
        boolean res = true;

        try
        {
            String cur_sn = getSerialNumber(prefix);
            ObjectCoder oc = new ObjectCoder(magic_key.getBytes(), "foryouSG".getBytes());
            String sn = (String)oc.decrypt(key);

            if(!cur_sn.toUpperCase(Locale.getDefault()).equals(sn.toUpperCase()))
            {
                cur_sn = getUserSerialNumber(prefix);

                if(!cur_sn.toUpperCase(Locale.getDefault()).equals(sn.toUpperCase()))
                    res = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            res = false;
        }

        return res;
    }
	
    /**
     * Order matters: the internal copy is tried first; only when it is empty or invalid is the
     * external file read, and a valid external key is written to the internal file so later calls
     * succeed without it. Returns false when neither source holds a valid key.
     */
    public boolean isActivated(String mageic_key, String external_key_file, String prefix)
    {
        boolean activated = true;
        byte[] extcode;

        byte[] innercode = getCodeFromInternalFile();

        if(innercode.length > 0)
        {
            if(!isKeyValid(innercode, mageic_key, prefix))
            {
                extcode = getCodeFromExternalFile(external_key_file);

                if(extcode.length > 0)
                {
                    if(isKeyValid(extcode, mageic_key, prefix))
                        setActivationCode(extcode);
                    else
                        activated = false;
                }
                else
                    activated = false;
            }
        }
        else
        {
            extcode = getCodeFromExternalFile(external_key_file);

            if(extcode.length > 0)
            {
                if(isKeyValid(extcode, mageic_key, prefix))
                    setActivationCode(extcode);
                else
                    activated = false;
            }
            else
                activated = false;
        }

        return activated;
    }

    /**
     * Returns an empty array when the file does not exist, which isActivated treats as "no key".
     * The buffer is sized from the file length cast to int.
     */
    public byte[] getCodeFromExternalFile(String file)
    {
        File f = new File(file);
        byte[] code = new byte[0];

        if(f.exists())
        {
            code = new byte[(int)f.length()];
            InputStream input = null;

            try
            {
                try
                {
                    int totalBytesRead = 0;
                    input = new BufferedInputStream(new FileInputStream(f));

                    while(totalBytesRead < code.length)
                    {
                        int bytesRemaining = code.length - totalBytesRead;
                        int bytesRead = input.read(code, totalBytesRead, bytesRemaining);

                        if (bytesRead > 0)
                            totalBytesRead = totalBytesRead + bytesRead;
                    }
                }
                finally
                {
                    input.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return code;
    }

    /**
     * Reads the internal key copy at dataDir/.core, the same file setActivationCode writes; an
     * empty array means no copy.
     */
    public byte[] getCodeFromInternalFile()
    {
        File f = new File(context.getApplicationInfo().dataDir + File.separator + ".core");
        byte[] code = new byte[0];

        if(f.exists())
        {
            code = new byte[(int)f.length()];
            InputStream input = null;

            try
            {
                try
                {
                    int totalBytesRead = 0;
                    input = new BufferedInputStream(new FileInputStream(f));

                    while(totalBytesRead < code.length)
                    {
                        int bytesRemaining = code.length - totalBytesRead;
                        int bytesRead = input.read(code, totalBytesRead, bytesRemaining);

                        if (bytesRead > 0)
                            totalBytesRead = totalBytesRead + bytesRead;
                    }
                }
                finally
                {
                    input.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return code;
    }

    /**
     * Overwrites dataDir/.core with the given bytes; write errors are only printed, so callers get
     * no failure signal.
     */
    public void setActivationCode(byte[] code)
    {
        OutputStream output = null;

        try
        {
            try
            {
                output = new BufferedOutputStream(new FileOutputStream(context.getApplicationInfo().dataDir + File.separator + ".core"));
                output.write(code);
            }
            finally
            {
                output.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes to the given path; errors are printed and not returned.
     */
    public void setExternalActivationCode(byte[] code, String file)
    {
        OutputStream output = null;

        try
        {
            try
            {
                output = new BufferedOutputStream(new FileOutputStream(file));
                output.write(code);
            }
            finally
            {
                output.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
    /**
     * Expects output of convertSimbols: only 0-9 and a-f have entries, and each is replaced one
     * character at a time.
     */
    public String mapString(String txt)
    {
        String newsn = "";

        for(int i = 0; i < txt.length(); i++)
        {
            String symbol = txt.substring(i, i + 1);
            newsn += map.get(symbol);
        }

        return newsn;
    }    

    /**
     * Inverse of mapString; only the ten letters and five digits in remap have entries.
     */
    public String unmapString(String txt)
    {
        String newsn = "";

        for(int i = 0; i < txt.length(); i++)
        {
            String symbol = txt.substring(i, i + 1);
            newsn += remap.get(symbol);
        }

        return newsn;
    }

    /**
     * Lowercase hex digits indexed by nibble value 0 to 15.
     */
    private final static char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * Writes two hex characters per byte, high nibble first. Masking before the unsigned shift
     * keeps the index in 0-15 for negative bytes: 0xA7 gives (0xA0>>>4)=10 and 7, so "a7".
     */
    public String convertSimbols(byte[] buf)
    {
        char[] chars = new char[2 * buf.length];

        for (int i = 0; i < buf.length; ++i)
        {
            chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
        }

        return new String(chars);
    }

    /**
     * Reads the text two characters at a time as base-16 byte values and decodes them with the
     * default charset; Byte.parseByte accepts only pairs 00 to 7f, larger pairs throw.
     */
    public String unconvertSymbols(String txt)
    {
        int j = 0;
        byte[] txtInByte = new byte[txt.length() / 2];

        for (int i = 0; i < txt.length(); i += 2)
            txtInByte[j++] = Byte.parseByte(txt.substring(i, i + 2), 16);

        return new String(txtInByte);
    }

    /**
     * DES/CBC/PKCS5Padding with the IV given at construction. DESKeySpec takes the first eight key
     * bytes and throws if fewer are given; constructor exceptions are only printed, leaving the
     * fields null.
     */
    private static class ObjectCoder
    {
        private Cipher enCipher;
        private Cipher deCipher;
        private IvParameterSpec ivSpec;
        private SecretKeySpec key;

        public ObjectCoder(byte[] keyBytes, byte[] ivBytes)
        {
            ivSpec = new IvParameterSpec(ivBytes);

            try
            {
                DESKeySpec dkey = new DESKeySpec(keyBytes);
                key = new SecretKeySpec(dkey.getKey(), "DES");
                deCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                enCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            }
            catch(NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch(NoSuchPaddingException e)
            {
                e.printStackTrace();
            }
            catch(InvalidKeyException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Serializes the object, then re-initialises the cipher before each call so the instance
         * can be reused.
         */
        public byte[] encrypt(Object obj) throws InvalidKeyException, InvalidAlgorithmParameterException, IOException, IllegalBlockSizeException, ShortBufferException, BadPaddingException
        {
            byte[] input = convertToByteArray(obj);
            enCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            return enCipher.doFinal(input);
        }

        /**
         * Reverses encrypt: decrypt, then deserialize; wrong key or padding surfaces as
         * BadPaddingException.
         */
        public Object decrypt(byte[] encrypted) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException, ClassNotFoundException
        {
            deCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            return convertFromByteArray(deCipher.doFinal(encrypted));
        }

        /**
         * Reads exactly one serialized object from the decrypted bytes.
         */
        private Object convertFromByteArray(byte[] byteObject) throws IOException, ClassNotFoundException
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(byteObject);
            ObjectInputStream in = new ObjectInputStream(bais);
            Object o = in.readObject();
            in.close();
            return o;
        }

        /**
         * The stream is closed before toByteArray so all serialized data is flushed into the
         * buffer.
         */
        private byte[] convertToByteArray(Object complexObject) throws IOException
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject(complexObject);
            out.close();
            return baos.toByteArray();
        }
    }
}
