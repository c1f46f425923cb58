/*
 * Tracks a fourteen-day trial by keeping an encrypted installation timestamp in a file on external
 * storage and comparing it with the current clock and with the last-modified time of the app's
 * package file. The constructor builds the DES cipher objects and then runs refreshInfo.
 * refreshInfo reads the stored timestamp through readDateFromFile and decrypt, recomputes the
 * elapsed days, and writes a fresh record through encrypt and writeDateToFile when none is
 * readable or when the package file is older. isTrialPeriod and getUsedTrialDays only return what
 * refreshInfo last set, while getInstallationDate reads the same file on its own.
 */
package ru.dorrivex.activation;

import android.content.Context;
import android.os.Environment;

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
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TrialPeriodChecker {
	/**
	 * Written before a colon in each stored record; readDateFromFile accepts a record only when
	 * its first part equals this string.
	 */
	public final static  String GARVIVAN_PRO_INSTALLATION_PREFIX = "GARVIVAN_PRO_INSTALLATION_PREFIX";
	
	/**
	 * 24 × 60 × 60 × 1000 milliseconds; elapsed days are found by integer division by this, so
	 * partial days are dropped.
	 */
	public final static long ONE_DAY = 86400000L;
	/**
	 * The trial stays active while whole elapsed days are at most this value: 14.9 days rounds
	 * down to 14 and is still active, while 15.0 days gives 15 and ends it.
	 */
	public final static int TRIAL_PERIOD_IN_DAYS = 14;
	
	private Context context;
	/**
	 * Separate cipher objects for each direction, both initialised with the same key and fixed IV
	 * before every use, so a given plaintext always encrypts to the same bytes.
	 */
	private Cipher enCipher;
	private Cipher deCipher;
	private IvParameterSpec ivSpec;
	private SecretKeySpec key;
	
	/**
	 * Results of the most recent refreshInfo call, returned unchanged by the two getters.
	 */
	private boolean IS_TRIAL_PERIOD;
	private int TRIAL_DAYS;

	/**
	 * DESKeySpec uses the first 8 bytes of keyValue and throws if fewer are given; initVector must
	 * be 8 bytes for DES/CBC or cipher init fails later. Construction errors are only printed,
	 * leaving the cipher fields null.
	 */
	public TrialPeriodChecker(Context context, byte[] keyValue, byte[] initVector) {
		this.context = context;
		this.ivSpec = new IvParameterSpec(initVector);
		try {
			DESKeySpec dkey = new DESKeySpec(keyValue);
		    this.key = new SecretKeySpec(dkey.getKey(), "DES");
		    this.deCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			this.enCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		}catch (NoSuchAlgorithmException e){
			e.printStackTrace();
		}catch (NoSuchPaddingException e){
			e.printStackTrace();
		}catch (InvalidKeyException e){
			e.printStackTrace();
		}
		
		IS_TRIAL_PERIOD = false;
		TRIAL_DAYS = 0;
		
		// Computing the state here means the getters are meaningful right after construction.
		this.refreshInfo();
	}

    // The encrypted installation date is kept in a hidden file on external storage
    public void refreshInfo(){
        // The same path is built again in getInstallationDate; both must change together.
        File sdFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator +
                "Android" + File.separator + "data" + File.separator + ".nomedia");
        if(sdFile.exists()){
            long extInstallDate = this.readDateFromFile(sdFile.getPath());
            // readDateFromFile returns -1 for an empty, undecryptable or malformed record, so only
            // a positive value counts as a stored date.
            if(extInstallDate > 0){
                long curDate = Calendar.getInstance().getTimeInMillis();
                TRIAL_DAYS = (int)((curDate - extInstallDate)/(ONE_DAY));
                if(TRIAL_DAYS > TRIAL_PERIOD_IN_DAYS)
                    IS_TRIAL_PERIOD = false;
                else{
                    IS_TRIAL_PERIOD = true;
                    // Inside the trial, the package file's timestamp is checked as well; if it is
                    // more than 14 days old, it replaces the stored date in the file and ends the
                    // trial, so the earlier of the two dates decides.
                    long apkInstallDate = new File(context.getApplicationInfo().sourceDir).lastModified();
                    int tmpDays = (int)((curDate - apkInstallDate)/(ONE_DAY));
                    if(tmpDays > TRIAL_PERIOD_IN_DAYS){
                        TRIAL_DAYS = tmpDays;
                        IS_TRIAL_PERIOD = false;
                        // Record format is the prefix, a colon and the epoch milliseconds,
                        // serialised as a Java String before encryption.
                        String plainText = GARVIVAN_PRO_INSTALLATION_PREFIX + ":" + Long.toString(apkInstallDate);
                        try {
                            writeDateToFile(encrypt(plainText), sdFile.getPath());
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }else
                        IS_TRIAL_PERIOD = true;
                }
            }
            else{
                // The file exists but holds no valid record, so it is overwritten with the package
                // file's date.
                long curDate = Calendar.getInstance().getTimeInMillis();
                long apkInstallDate = new File(context.getApplicationInfo().sourceDir).lastModified();
                String plainText = GARVIVAN_PRO_INSTALLATION_PREFIX + ":" + Long.toString(apkInstallDate);
                try {
                    writeDateToFile(encrypt(plainText), sdFile.getPath());
                } catch(Exception e) {
                    e.printStackTrace();
                }
                TRIAL_DAYS = (int)((curDate - apkInstallDate)/(ONE_DAY));
                if(TRIAL_DAYS > TRIAL_PERIOD_IN_DAYS)
                    IS_TRIAL_PERIOD = false;
                else
                    IS_TRIAL_PERIOD = true;
            }
        }
        else{
            // No file yet, so it is created from the package file's date.
            long curDate = Calendar.getInstance().getTimeInMillis();
            long apkInstallDate = new File(context.getApplicationInfo().sourceDir).lastModified();
            String plainText = GARVIVAN_PRO_INSTALLATION_PREFIX + ":" + Long.toString(apkInstallDate);
            try {
                writeDateToFile(encrypt(plainText), sdFile.getPath());
            } catch(Exception e) {
                e.printStackTrace();
            }
            TRIAL_DAYS = (int)((curDate - apkInstallDate)/(ONE_DAY));
            if(TRIAL_DAYS > TRIAL_PERIOD_IN_DAYS)
                IS_TRIAL_PERIOD = false;
            else
                IS_TRIAL_PERIOD = true;
        }
    }

    public boolean isTrialPeriod(){
    	return this.IS_TRIAL_PERIOD;
    }
    
    public int getUsedTrialDays(){
    	return this.TRIAL_DAYS;
    }
    
    /**
     * The string is run through Java object serialisation rather than raw text bytes, so decrypt
     * has to deserialise; re-initialising the cipher on each call resets CBC state.
     */
    private byte[] encrypt(Object obj) throws InvalidKeyException, InvalidAlgorithmParameterException, IOException, IllegalBlockSizeException, ShortBufferException, BadPaddingException {
    	byte[] input = convertToByteArray(obj);
 
    	this.enCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
    	byte[] encrypted = enCipher.doFinal(input);
    	return encrypted;
    }
    
    private Object decrypt(byte[] encrypted) throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException, ClassNotFoundException {
	    this.deCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
	    byte[] decrypted = deCipher.doFinal(encrypted);
	    return convertFromByteArray(decrypted);
	}
    
    /**
     * Returns whatever object the stream holds; readDateFromFile casts it to String.
     */
    private Object convertFromByteArray(byte[] byteObject) throws IOException, ClassNotFoundException {
		  ByteArrayInputStream bais;
		  ObjectInputStream in;
		  Object o = null;
		    bais = new ByteArrayInputStream(byteObject);
		    in = new ObjectInputStream(bais);
		    o = in.readObject();
		    in.close();
		  return o;
	}
    
    private byte[] convertToByteArray(Object complexObject) throws IOException {
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  ObjectOutputStream oos;
		  oos = new ObjectOutputStream(baos);
		  oos.writeObject(complexObject);
		  oos.close();
		  return baos.toByteArray();
	}
	
	/**
	 * Replaces the whole file with the given bytes; failures are only printed, so callers cannot
	 * tell that a write failed.
	 */
	private void writeDateToFile(byte[] bytes, String file){
		OutputStream output = null;
		try{
			output = new BufferedOutputStream(new FileOutputStream(file));
			output.write(bytes);
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				output.close();
			}catch(Exception e){
    			e.printStackTrace();
    		}
		}
		
	}
	
	/**
	 * Reads the whole file into a buffer sized from its length, decrypts it and parses the prefix
	 * and milliseconds, returning -1 when anything along the way fails.
	 */
	private long readDateFromFile(String file){
    	InputStream input = null;
		File f = new File(file);
		int totalBytesRead = 0;
		byte[] code = new byte[0];
		if(f.exists()){
			code = new byte[(int)f.length()];
			try{
				input = new BufferedInputStream(
				          new FileInputStream(f));
				// A single read may return fewer bytes than requested, so reading repeats until
				// the buffer is full.
				while(totalBytesRead < code.length){
					int bytesRemaining = code.length - totalBytesRead;
					int bytesRead = input.read(code, totalBytesRead, bytesRemaining); 
					if (bytesRead > 0){
						totalBytesRead = totalBytesRead + bytesRead;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					input.close();
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
			}
			
		}
		
		long milis = -1;
		if(code == null || code.length == 0)
			return milis;
		try{
			// A wrong key, bad padding or a non-String object throws here and is caught below,
			// leaving the -1 result.
			String encdata = (String)decrypt(code);
			if(encdata == null || encdata.length() <= 0)
				return milis;
			
			if(!encdata.contains(":"))
				return milis;
			
			// For example, the prefix followed by ":1500000000000" splits into two items and
			// yields 1500000000000.
			String[] items = encdata.split(":");
	    	if(items == null || items.length <= 1)
	    		return milis;
	    	
	    	if(items[0].equals(GARVIVAN_PRO_INSTALLATION_PREFIX))
	    		try{
	    			milis = Long.valueOf(items[1]);
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
		}catch(Exception e){
			e.printStackTrace();
		}
		return milis;
    }
	
	/**
	 * Returns the stored date when it is valid, otherwise the package file's last-modified time;
	 * unlike refreshInfo it neither compares the two nor writes the file or changes the trial
	 * fields.
	 */
	public long getInstallationDate(){
        File sdFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator +
                "Android" + File.separator + "data" + File.separator + ".nomedia");
        long installationDate;
        if(sdFile.exists()){
            long extInstallDate = this.readDateFromFile(sdFile.getPath());
            if(extInstallDate > 0){
                installationDate = extInstallDate;
            }
            else{
                installationDate = new File(context.getApplicationInfo().sourceDir).lastModified();
            }
        }
        else{
            installationDate = new File(context.getApplicationInfo().sourceDir).lastModified();
        }
		
		return installationDate;
	}
}
