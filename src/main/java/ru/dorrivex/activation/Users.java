/*
 * Assigns a category string to a user identifier. The constructor fills three fixed lists (owner,
 * testers, private users) with account names and numeric device identifiers. getUserID picks an
 * identifier for the current device, and getUserCategory maps any identifier to one of the
 * CATEGORY_ constants by looking it up in those lists. The usual order is getUserID, then
 * getUserCategory on its result; the lists are filled once in the constructor and only read after
 * that.
 */
package ru.dorrivex.activation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Locale;

public class Users {
	public final static String CATEGORY_OWNER = "CATEGORY_OWNER";
	public final static String CATEGORY_TESTER_USER = "CATEGORY_TESTER_USER";
	public final static String CATEGORY_PRIVATE_USER = "CATEGORY_PRIVATE_USER";
	public final static String CATEGORY_SIMPLE_USER = "CATEGORY_SIMPLE_USER"; 
	/**
	 * Returned for the fallback identifier that getUserID produces when no account or device id is
	 * available.
	 */
	public final static String CATEGORY_DEFAULT_USER = "CATEGORY_DEFAULT_USER";
	
	private Context context;
	/**
	 * Lookup order in getUserCategory is owner, then testers, then private users, so an id present
	 * in several lists gets the first matching category.
	 */
	private ArrayList<String> testers;
	private ArrayList<String> private_users;
	private ArrayList<String> owner;
	
	public Users(Context context){
		this.context = context;
		this.private_users = new ArrayList<String>();
		this.testers = new ArrayList<String>();
		this.owner = new ArrayList<String>();
		
		//initialize list of emails & serial numbers of testers
		testers.add("000000000000000");//virtual user
		// Repeated entries do not affect results because the lists are only queried with contains.
		testers.add("tester01@mail.example");
		testers.add("tester02@mail.example");
		testers.add("tester03@mail.example");
		testers.add("tester04@mail.example");
		testers.add("tester05@mail.example");
		testers.add("tester06@mail.example");
		testers.add("tester07@mail.example");
		testers.add("tester08@mail.example");
		testers.add("tester09@mail.example");
		testers.add("tester10@mail.example");
		testers.add("tester11@mail.example");
		testers.add("tester12@mail.example");
		testers.add("tester13@mail.example");
		testers.add("tester14@mail.example");
		testers.add("tester15@mail.example");		
		testers.add("tester16@mail.example");
		testers.add("tester17@mail.example");
		testers.add("tester18@mail.example");
		testers.add("tester19@mail.example");
		testers.add("tester20@mail.example");
		testers.add("tester21@mail.example");
		testers.add("tester22@mail.example");
		testers.add("tester18@mail.example");
		testers.add("tester23@mail.example");
		testers.add("tester24@mail.example");
		testers.add("tester25@mail.example");
		testers.add("tester26@mail.example");
		testers.add("tester27@mail.example");
		testers.add("tester28@mail.example");
		testers.add("tester29@mail.example");
		testers.add("Tester30@mail.example");
		testers.add("tester31@mail.example");
		testers.add("tester25@mail.example");
		testers.add("tester32@mail.example");
		
		this.owner.add("owner01@mail.example");
		this.owner.add("owner02@mail.example");
		// The owner list mixes account names and a numeric identifier, so it can match either kind
		// of value getUserID returns.
		this.owner.add("353509031570008");
		
		//!!!!!!!!!!!!!! ONLY FOR PRIVATE USE ONLY !!!!!!!!!!!!!!!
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
		private_users.add("user01@mail.example");
		private_users.add("358510042288163");
		private_users.add("user02@mail.example");
		private_users.add("357496044937919");
		private_users.add("353833044665567");
		private_users.add("353043044381963");
		private_users.add("862999011109790");
		private_users.add("353627052111690");
		private_users.add("user03@mail.example");
		private_users.add("358968044440713");
		private_users.add("user04@mail.example");
		private_users.add("user05@mail.example");
		private_users.add("user06@mail.example");
		private_users.add("355302041737868");
		private_users.add("355557050932433");
		private_users.add("3539950507373237");
		private_users.add("user07@mail.example");
		private_users.add("user08@mail.example");
		private_users.add("user09@mail.example");
		private_users.add("user10@mail.example");
		private_users.add("user11@mail.example");
		private_users.add("user12@mail.example");
		private_users.add("user13@mail.example");
		private_users.add("user14@mail.example");
		private_users.add("352666042046245");
		private_users.add("user15@mail.example");
		private_users.add("user16@mail.example");
		private_users.add("user17@mail.example");
		private_users.add("358021057149480");
		private_users.add("user18@mail.example");
		private_users.add("user19@mail.example");
	}
	

	/**
	 * Tries three sources in order: the first Google account name, then the telephony device id,
	 * then a fixed fallback string, so the result is never null.
	 */
	public String getUserID() {
		String userID = null;
		
		AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        // Only the first account returned is used, so with several Google accounts the result
        // depends on the order AccountManager returns them in.
        Account account[] = accountManager.getAccountsByType("com.google");
        if(account != null && account.length > 0){
            userID = account[0].name;
        }
        
        if(userID == null){
        	// Reading the device id can throw, for instance without the phone-state permission;
        	// that is printed and the fallback below takes over.
        	try{
	        	TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        	userID = tManager.getDeviceId();
	        }catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        if(userID == null){
        	// getUserCategory recognises this exact string and maps it to CATEGORY_DEFAULT_USER.
        	userID = "default_user_id";
        }
        
        return userID;
	}
	
	/**
	 * Needs a non-null id, since it is lowercased before any check.
	 */
	public String getUserCategory(String id){
		String category;
		
		// Lowercased with the device's default locale, then matched exactly with equals through
		// contains, so only list entries already stored in lowercase can match.
		String userId = id.toLowerCase(Locale.getDefault()); 
		if(owner.contains(userId)){
			category = Users.CATEGORY_OWNER;
		}else{
			if(testers.contains(userId)){
				category = Users.CATEGORY_TESTER_USER;
			}else{
				if(private_users.contains(userId)){
	    			category = Users.CATEGORY_PRIVATE_USER;
		        }else{
		            	if(userId == null){
		            		category = Users.CATEGORY_DEFAULT_USER;
		            	}else{
		            		// Any id that is neither in a list nor the getUserID fallback becomes
		            		// CATEGORY_SIMPLE_USER.
		            		if(userId.equals("default_user_id")){
		            			category = Users.CATEGORY_DEFAULT_USER;
		            		}else{
		            			category = Users.CATEGORY_SIMPLE_USER;
		            		}
		            	}
		            }
			}
		}
		
		
		return category;
	}
}
