/*
 * Shows a developer screen that loads the user's id, category, serial number and activation state,
 * builds a list of setting rows, and runs report, cleanup and tester-request jobs on demand.
 * onCreate binds the views and the settings path, then starts RefreshInfo. RefreshInfo reads the
 * license data and two debug flags in the background and builds the rows; its onPostExecute writes
 * the labels, adds the rows and may start a separate activation check. Clicking a row flips and
 * saves a flag, clears notifications or widgets, or starts an OperationExecutor for one action.
 * The static ID, CATEGORY, SN and activation object are filled by RefreshInfo and later read by
 * the tester action, which can only be reached once the rows are shown.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.dorrivex.activation.ApplicationActivation;
import ru.dorrivex.activation.Users;
import ru.garvivan.pro.lib.DevelopReport;
import ru.garvivan.pro.lib.SCPDialog;
import ru.garvivan.pro.lib.SCPlib;
import ru.garvivan.pro.lib.SettingsItem;
import ru.garvivan.pro.lib.WidgetCleaner;
import ru.garvivan.pro.lib.WidgetFSScanner;

/**
 * Activity for the developer tools screen; the outer class holds the views and the shared license
 * state that both inner tasks use.
 */
public class ActivityDeveloper extends Activity
{
	
	
	/**
	 * Label for the user id; init resets it to "----" and RefreshInfo.onPostExecute fills it, with
	 * "[UNKNOWN_ID]" when no id was found.
	 */
	TextView SCP_DEVELOPERACTIVITY_USER_ID_VALUE;
	/**
	 * Label for the user category; a category outside the five names handled in
	 * RefreshInfo.onPostExecute keeps the "----" placeholder.
	 */
	TextView SCP_DEVELOPERACTIVITY_USER_CATEGORY_VALUE;
	/**
	 * Label for the serial number read through the activation object under the "GARVIVAN_PRO" key.
	 */
	TextView SCP_DEVELOPERACTIVITY_USER_SN_VALUE;
	/**
	 * Label for the activation state; it is set directly for the owner, tester and private
	 * categories, and otherwise updated twice by the background checker thread.
	 */
	TextView SCP_DEVELOPERACTIVITY_USER_ACTIVATION_VALUE;
	/**
	 * Container that receives one inflated view per settings row; RefreshInfo.onPreExecute clears
	 * it so a second refresh does not duplicate rows.
	 */
	LinearLayout SCP_DEVELOPERACTIVITY_ITEMS_CONTEINER;
	
	// OPTIONS BUTTONS...
	View SCP_DEVELOPERACTIVITY_OPTIONS_BTN_CANCEL;
	
	
	/**
	 * Built in onCreate from the app data directory plus "settings"; the debug toggles read and
	 * write it, and clear-data removes it like any other file directly in that directory.
	 */
	private static String SETTINGS_FILE; // SETTINGS FILE PATH...
	
	
	/**
	 * Created in RefreshInfo.doInBackground; the tester action and the activation checker thread
	 * call isActivated on it, and both can only run after that assignment.
	 */
	private static ApplicationActivation aa; // APPLICATION ACTIVATION LIBRARY...
	
	
    // GARVIVAN PRO LICENSE VARIABLES...
    private static String ID;
    /**
     * Category string compared against fixed names such as "CATEGORY_OWNER"; null is treated as
     * unknown and forces an activation check.
     */
    private static String CATEGORY;
    /**
     * Serial number; it is static like ID and CATEGORY so that OperationExecutor can put all three
     * into the tester message.
     */
    private static String SN;
	
	
	/**
	 * Taken from the activity in onCreate and used by RefreshInfo to inflate the row layouts.
	 */
	private LayoutInflater inflater;
	/**
	 * Created on the UI thread in onCreate, so runnables posted from the activation checker thread
	 * run on the UI thread, where label text can be set.
	 */
	private Handler handler;
	
	
	/**
	 * Wait overlay shown while an OperationExecutor runs and hidden again in its onPostExecute.
	 */
	View vWaitView;
	
	
	/**
	 * Binds the views and stores the settings path, the inflater and the handler before init,
	 * because RefreshInfo reads all of them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_developer);
	    
	    
	    // INIT VIEWS...
	    SCP_DEVELOPERACTIVITY_OPTIONS_BTN_CANCEL = findViewById(R.id.AD_options_btn_cancel);
	    SCP_DEVELOPERACTIVITY_USER_ID_VALUE = (TextView) findViewById(R.id.AD_user_id_value);
	    SCP_DEVELOPERACTIVITY_USER_CATEGORY_VALUE = (TextView) findViewById(R.id.AD_user_category_value);
	    SCP_DEVELOPERACTIVITY_USER_SN_VALUE = (TextView) findViewById(R.id.AD_user_sn_value);
	    SCP_DEVELOPERACTIVITY_USER_ACTIVATION_VALUE = (TextView) findViewById(R.id.AD_user_activation_value);
	    SCP_DEVELOPERACTIVITY_ITEMS_CONTEINER = (LinearLayout) findViewById(R.id.AD_items_conteiner);
	    vWaitView = findViewById(R.id.AD_content_wait);
	    
	    
	    // For example, a data directory of /data/data/pkg gives /data/data/pkg/settings.
	    SETTINGS_FILE = getApplicationInfo().dataDir+File.separator+"settings"; // SETTINGS FILE PATH...
	    
	    
	    inflater = getLayoutInflater();
	    handler = new Handler();
	    
	    
	    // Must come last: init starts RefreshInfo, whose onPreExecute clears the items container
	    // and whose background work needs SETTINGS_FILE and the inflater.
	    this.init();
	}
	
	
	
	
	/**
	 * Wires the close button, shows "----" in all four labels until data arrives, and starts the
	 * asynchronous refresh.
	 */
	private void init()
	{
		SCP_DEVELOPERACTIVITY_OPTIONS_BTN_CANCEL.setOnClickListener(this.listenerCancel);
	    SCP_DEVELOPERACTIVITY_USER_ID_VALUE.setText("----");
	    SCP_DEVELOPERACTIVITY_USER_CATEGORY_VALUE.setText("----");
	    SCP_DEVELOPERACTIVITY_USER_SN_VALUE.setText("----");
	    SCP_DEVELOPERACTIVITY_USER_ACTIVATION_VALUE.setText("----");
		
	    // INITALIZE DATA...
	    RefreshInfo refreshInfo = new RefreshInfo();
		refreshInfo.execute();
	}
	
	
	
	
	/**
	 * Back simply finishes the activity, as the close button does.
	 */
	@Override
	public void onBackPressed()
	{
		finish(); // CLOSE...
	}
	
	
	
	
	
	/**
	 * Finishes the activity when the options close button is tapped.
	 */
	private View.OnClickListener listenerCancel = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			finish(); // CLOSE...
		}
	};
	
	
	
	
	
	
	
	
	/**
	 * Runs one of three jobs in the background, chosen by setCurrentAction before execute; with no
	 * action or an unknown one, doInBackground does nothing and onPostExecute only hides the wait
	 * view. Results are kept in the fields below and read on the UI thread in onPostExecute.
	 */
	private class OperationExecutor extends AsyncTask<Void,Void,Integer>
	{
		/**
		 * Null until setCurrentAction is called; it is compared with equals, so the string value,
		 * not the constant's identity, selects the job.
		 */
		private String CURRENT_ACTION;
		/**
		 * Builds the HTML report, zips the text and log files and opens a share chooser with both.
		 */
		final public static String ACTION_SENDRAPORT="ACTION_SENDRAPORT";
		/**
		 * Deletes the report files, the logs and every file directly in the app data directory.
		 */
		final public static String ACTION_CLEARDATA="ACTION_CLEARDATA";
		/**
		 * Gathers device, OS, storage and license data into MESSAGE for a tester request e-mail.
		 */
		final public static String ACTION_DOTESTER="ACTION_DOTESTER";
		
		
		// REPORT AND CLEAR DATA...
		File f_html;
		/**
		 * Paths gathered for zipping or deletion; its size is the count shown in the clear-data
		 * toast.
		 */
		ArrayList<String> all_files; 
		/**
		 * Stays null when no text or log files were found, and then only the HTML report is
		 * attached.
		 */
		String target_zip_file;
		
		
		// TESTER REQUEST DATA...
		String MESSAGE="";
		
		/**
		 * Device id from TelephonyManager, set to "unknown" when the call returns null and left
		 * null if the call throws.
		 */
		String IMEI_ID;
		String MANUFACTURER;
		String MODEL;
		String NAME;
		String SWVERSION;
		String PLATFORM;
		
		// OS DATA...
		String OSVERSION;
		String SDKVERSION;
		// END OS DATA...
		
		// STORAGE DATA...
		double sdTotalSize;
		/**
		 * Total and free bytes of external storage, filled only by the tester action.
		 */
		double sdAvailSize;
		
		/**
		 * External storage path, listed in the message under its own heading line.
		 */
		String SDMOUNTWAY;
		/**
		 * Sizes formatted by SCPlib.getSizeString from the byte totals; the used size is total
		 * minus free.
		 */
		String SDTOTALSIZE;
		String SDUSES;
		String SDFREE;
		// END STORAGE DATA...
		
		// END TESTER REQUEST DATA...
		
			
		public void setCurrentAction(String current_action)
		{
			// Must be called before execute, because doInBackground reads it on the worker thread.
			this.CURRENT_ACTION=current_action;
		}
		
		
		@Override
		protected Integer doInBackground(Void... params)
		{
			// A null action falls straight through to return 0.
			if(CURRENT_ACTION!=null)
			{
			    if(CURRENT_ACTION.equals(ACTION_SENDRAPORT)==true)
			    {
			    	f_html = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"GarviVan_Pro_bug_report.html");
				    
				    // Both branches end with a new, empty report file at the storage root; an
				    // IOException is only printed, and the path is still passed on.
				    if(f_html.exists()==true)
				    {
				    	f_html.delete();
				    	
				    	try
				    	{
				    		f_html.createNewFile();
				    	}
				    	catch(java.io.IOException IOE)
				    	{
				    		IOE.printStackTrace();
				    	}
				    	
				    }
				    else
				    {
				    	try
				    	{
				    		f_html.createNewFile();
				    	}
				    	catch(java.io.IOException IOE)
				    	{
				    		IOE.printStackTrace();
				    	}
				    }
				    
				    
				    // DevelopReport.create produces the report content at the path given here;
				    // this task only prepares the file and later attaches it.
				    DevelopReport dv = new DevelopReport(getApplicationContext(),f_html.getPath());
				    dv.create();
				    
				    
				    
				    // CREATE ЗИП ФАЙЛ С ДАННЫМ ОТЧЕТОМ...
				    
				    
				    all_files = new ArrayList<String>();
				
				    // Only the top level of the "GarviVan Pro" folder is scanned; subfolders are
				    // skipped by the isFile check, and names ending in ".txt" in any letter case
				    // are kept, so "Notes.TXT" matches after lowercasing.
				    File f_p=new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"GarviVan Pro");
				    String[] list;
				    File n_f;
				    int i;
				    if(f_p.exists()==true)
				    {
				        list=f_p.list();
				        // list() returns null when the path is not a readable directory, and the
				        // null check then skips the scan.
				        if(list!=null)
				        {
				            for(i=0;i<list.length;i++)
				            {
				                n_f=new File(f_p.getPath()+File.separator+list[i]);
				                if(n_f.isFile()==true)
				                {
				                	if(n_f.getName().toLowerCase(Locale.getDefault()).endsWith(".txt")==true)
				                    {
				                        all_files.add(n_f.getPath());
				                    }
				                }
				            }
				        }
				    }
				    
				    // The Logs subfolder is scanned the same way, keeping files that end in
				    // ".log".
				    File f_logs=new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"GarviVan Pro"+File.separator+"Logs");
				    if(f_logs.exists()==true)
				    {
				        list=f_logs.list();
				        if(list!=null)
				        {
				            for(i=0;i<list.length;i++)
				            {
				                n_f=new File(f_logs.getPath()+File.separator+list[i]);
				                if(n_f.isFile()==true)
				                {
				                	if(n_f.getName().toLowerCase(Locale.getDefault()).endsWith(".log")==true)
				                    {
				                        all_files.add(n_f.getPath());
				                    }
				                }
				            }
				        }
				    }
				    
				    // When no files are found, no archive is written and target_zip_file stays
				    // null.
				    if(all_files.size()!=0)
				    {
				    	ZipOutputStream zos = null;
				    	
				        try
				        {
				            String target_folder=Environment.getExternalStorageDirectory().getPath()+File.separator+"GarviVan Pro";
				            String target_name="GarviVan_Pro_bugreport";
				            File f = new File(target_folder);
				            if(f.exists()==false)
				            {
				                f.mkdirs();
				            }
				            
				            
				            // With storage at /sdcard, for example, the archive is
				            // /sdcard/GarviVan Pro/GarviVan_Pro_bugreport.zip; any older archive
				            // is deleted first.
				            target_zip_file=target_folder+File.separator+target_name+".zip";
				            
				            File zf = new File(target_zip_file);
				            if(zf.exists()==true)
				            {
				                zf.delete();
				            }
				
				            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target_zip_file)));
				            // Best compression gives a smaller attachment at the cost of speed.
				            zos.setLevel(Deflater.BEST_COMPRESSION);
				            for(i=0;i<all_files.size();i++)
				            {
				                String file=all_files.get(i);
				                FileInputStream fis;
				                byte[] buf;
				                int nLenght;
				                // Each entry is named by the file's full path string, so the entry
				                // names carry the folder path.
				                ZipEntry ze = new ZipEntry(file);
				                
				                try
				                {
				                    zos.putNextEntry(ze);
				                    fis = new FileInputStream(new File(file));
				                    buf = new byte[2048];
				                    // Copies in 2048-byte chunks until read returns -1; a
				                    // 5000-byte file, for example, takes reads of 2048, 2048 and
				                    // 904 bytes.
				                    while(true)
				                    {
				                        nLenght = fis.read(buf);
				                        if(nLenght<0)
				                        {
				                            break;
				                        }
				
				                        zos.write(buf,0,nLenght);
				                    }
				                    
				                    fis.close();
				                    zos.closeEntry();
				                }
				                catch(java.io.IOException IOE)
				                {
				                    // A file that fails to read ends its entry and the loop moves
				                    // on to the next file, so one bad log does not stop the
				                    // archive.
				                    zos.closeEntry();
				                    IOE.printStackTrace();
				                    continue;
				                }
				            }
				            
				            // Closing writes the zip central directory, without which the archive
				            // cannot be read.
				            zos.close();
				        }
				        catch(java.io.IOException IOE)
				        {
				        	// Closes whatever was opened and prints the error; a failure in that
				        	// close is ignored.
				        	try
				        	{
				        		// THE STREAM IS NULL IF THE ZIP FILE COULD NOT BE OPENED
				        		if(zos!=null)
				        		{
				        			zos.close();
				        		}
				        	}
				        	catch(java.io.IOException ex)
				        	{
				        		
				        	}
				        	
				            IOE.printStackTrace();
				        }
				    }
			    }
			    else if(CURRENT_ACTION.equals(ACTION_CLEARDATA)==true)
			    {
			    	// The same ".txt" and ".log" scan as the report action starts the delete list.
			    	all_files = new ArrayList<String>();
			    	
					File f_p=new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"GarviVan Pro");
					String[] list;
					File n_f;
					int i;
					if(f_p.exists()==true)
					{
					    list=f_p.list();
					    if(list!=null)
					    {
					        for(i=0;i<list.length;i++)
					        {
					            n_f=new File(f_p.getPath()+File.separator+list[i]);
					            if(n_f.isFile()==true)
					            {
					                if(n_f.getName().toLowerCase(Locale.getDefault()).endsWith(".txt")==true)
					                {
					                    all_files.add(n_f.getPath());
					                }
					            }
					        }
					    }
					}
					    
					File f_logs=new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"GarviVan Pro"+File.separator+"Logs");
					if(f_logs.exists()==true)
					{
					    list=f_logs.list();
					    if(list!=null)
					    {
					        for(i=0;i<list.length;i++)
					        {
					            n_f=new File(f_logs.getPath()+File.separator+list[i]);
					            if(n_f.isFile()==true)
					            {
					                if(n_f.getName().toLowerCase(Locale.getDefault()).endsWith(".log")==true)
					                {
					                    all_files.add(n_f.getPath());
					                }
					            }
					        }
					    }
					}
					    
					// Adds the previous report archive and the text and HTML report files at the
					// storage root when they exist.
					File zf = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"GarviVan Pro"+File.separator+"GarviVan_Pro_bugreport"+".zip");
					if(zf.exists()==true)
					{
					    all_files.add(zf.getPath());
					}
					    
					File f3 = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"GarviVan_Pro_bug_report.txt");
					if(f3.exists()==true)
					{
					    all_files.add(f3.getPath());
					}
					    
					File f4 = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"GarviVan_Pro_bug_report.html");
					if(f4.exists()==true)
					{
					    all_files.add(f4.getPath());
					}
					    
					
					// Adds every plain file directly in the app data directory, including
					// SETTINGS_FILE when it exists there.
					File f5 = new File(getApplicationInfo().dataDir);
		            File l[] = f5.listFiles();
		            if(l!=null)
		            {
		            	for(i=0;i<l.length;i++)
		            	{
		                    File item = l[i];
		                    if(item.isFile()==true)
		                    {
		                        all_files.add(item.getPath());
		                    }
		            	}
		            }
		            
		            
		            // The toast later shows the list size, which counts collected paths rather
		            // than confirmed deletions.
		            for(i=0;i<all_files.size();i++)
				    {
		                File f = new File(all_files.get(i));
		                if(f.exists()==true)
		                {
		                	f.delete();
		                }
				    }
			    }
			    else if(CURRENT_ACTION.equals(ACTION_DOTESTER)==true)
			    {	
			    	// getDeviceId can throw, for example a SecurityException without the
			    	// phone-state permission; the error is printed, IMEI_ID stays null, and the
			    	// message then shows "null".
			    	try
		        	{
			    		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		        		String cur_id = tManager.getDeviceId();
		        		if(cur_id!=null)
		        		{
		        			IMEI_ID=cur_id;
		        		}
		        		else
		        		{
		        			IMEI_ID="unknown";
		        		}
					}
		        	catch(Exception ex)
		        	{
		        		ex.printStackTrace();
		        	} 
		        		
		        		
		        	// These Build fields are static device strings; SDK is the API level as a
		        	// string.
		        	MANUFACTURER=android.os.Build.MANUFACTURER;
		        	MODEL=android.os.Build.MODEL;
		        	NAME=android.os.Build.DEVICE;
		        	SWVERSION=android.os.Build.DISPLAY;
		        	PLATFORM=android.os.Build.BOARD;
		        		
		        		
		        		
		        	// OS DATA...
		        	OSVERSION=android.os.Build.VERSION.RELEASE;
		        	SDKVERSION=android.os.Build.VERSION.SDK;
		        	// END OS DATA...
		        	
		        	
		        	// STORAGE DATA...
		        	SDMOUNTWAY=Environment.getExternalStorageDirectory().getPath();
		        		
		        	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath()); 
			        // Each count is cast to double before multiplying, so large volumes do not
			        // overflow int arithmetic; 1,000,000 blocks of 4096 bytes, for example, give
			        // 4,096,000,000 bytes.
			        sdTotalSize = (double)stat.getBlockCount() * (double)stat.getBlockSize();
			        // Free space uses the available blocks; 250,000 blocks, for example, give
			        // 1,024,000,000 bytes, so the used size becomes 3,072,000,000.
			        sdAvailSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
			        
			        
			        // longValue drops any fraction before the size is formatted.
			        SDTOTALSIZE=SCPlib.getSizeString(Double.valueOf(sdTotalSize).longValue());
		        	SDUSES=SCPlib.getSizeString(Double.valueOf(sdTotalSize-sdAvailSize).longValue());
		        	SDFREE=SCPlib.getSizeString(Double.valueOf(sdAvailSize).longValue());
		        	// END STORAGE DATA...
		        		
		        		
		        	MESSAGE="USER ID: "+ID+";\n";
		        	MESSAGE+="USER CATEGORY: "+CATEGORY+";\n";
		        	MESSAGE+="USER S/N: "+SN+";\n";
		        	
		        	// Mirrors RefreshInfo.onPostExecute: the three named categories get the str262
		        	// text without asking the activation library, and any other or null category
		        	// triggers isActivated.
		        	boolean NEED_TO_CHECK_ACTIVATION=false;
		        	MESSAGE+="USER ACTIVATION: ";
		        	if(CATEGORY!=null)
		        	{
		        		if(CATEGORY.equals("CATEGORY_OWNER")==true||CATEGORY.equals("CATEGORY_TESTER_USER")==true||CATEGORY.equals("CATEGORY_PRIVATE_USER")==true)
		        		{
		        			MESSAGE+=getString(R.string.str262)+";\n";
		        		}
		        		else
		        		{
		        			NEED_TO_CHECK_ACTIVATION=true;
		        		}
		        	}
		        	else
		        	{
		        		NEED_TO_CHECK_ACTIVATION=true;
		        	}
		        	
		        	if(NEED_TO_CHECK_ACTIVATION==true)
		        	{
		        		// Runs synchronously here because doInBackground is already off the UI
		        		// thread.
		        		boolean is_act = aa.isActivated(ApplicationActivation.MAGIC_KEY_GARVIVAN_PRO,ApplicationActivation.EXTERNAL_ACTIVATION_FILE_NAME_SCLEANERPRO,"GARVIVAN_PRO");
		        		if(is_act==true)
		        		{
		        			MESSAGE+=getString(R.string.str274)+";\n";
		        		}
		        		else
		        		{
		        			MESSAGE+=getString(R.string.str278)+";\n";
		        		}
		        	}
		        	
		        	
		            // Device, OS and storage lines follow with Russian labels, each ending in
		            // ";\n".
		            MESSAGE+="IMEI/ID: "+IMEI_ID+";\n";
		        	MESSAGE+="Производитель: "+MANUFACTURER+";\n";
		        	MESSAGE+="Модель: "+MODEL+";\n";
		        	MESSAGE+="Промышленное имя: "+NAME+";\n";
		        	MESSAGE+="Версия прошивки: "+SWVERSION+";\n";
		        	MESSAGE+="Платформа: "+PLATFORM+";\n";
		        	MESSAGE+="Версия ОС: "+OSVERSION+";\n";
		        	MESSAGE+="Версия SDK: "+SDKVERSION+";\n";
		        	MESSAGE+="Внешнее хранилище:\n";
		        	MESSAGE+=" "+SDMOUNTWAY+";\n";
		        	MESSAGE+="Размер: "+SDTOTALSIZE+";\n";
		        	MESSAGE+="Использовано: "+SDUSES+";\n";
		        	MESSAGE+="Доступно: "+SDFREE+";\n";
			    }
			}
			
			// Neither onPostExecute path reads this result.
			return 0;
		}
		
		
		/**
		 * Runs on the UI thread before doInBackground: shows the wait overlay and starts with an
		 * empty file list.
		 */
		@Override
		protected void onPreExecute()
		{
			vWaitView.setVisibility(View.VISIBLE);
			all_files = new ArrayList<String>();
		}
		
		
		
	    @Override
	    protected void onPostExecute(Integer iii)
	    {
	    	// Hidden first, so the overlay goes away even when no action matched.
	    	vWaitView.setVisibility(View.INVISIBLE);
	    	
	    	if(CURRENT_ACTION!=null)
			{
	    		if(CURRENT_ACTION.equals(ACTION_SENDRAPORT)==true)
	    		{
	    			// SENT TO ...
		    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
	                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "BugReport: GarviVan Pro 3.0.01");
	                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Сообщение для разработчика:\n");
	                
	                
	                ArrayList<Uri> uris = new ArrayList<Uri>();
	                uris.add(Uri.parse("file://"+f_html.getPath())); // HTML ОТЧЕТ
	                if(target_zip_file!=null)
	                {
	                	uris.add(Uri.parse("file://"+target_zip_file)); // АРХИВ С ДАННЫМИ
	                }
	                // The whole URI list goes into EXTRA_STREAM, which ACTION_SEND_MULTIPLE
	                // expects as a list.
	                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	                
	                emailIntent.setType("application/zip"); // TYPE
	                // A chooser lets the user pick the sending app.
	                startActivity(Intent.createChooser(emailIntent, "Отправка отчета..."));
	    		}
	    		else if(CURRENT_ACTION.equals(ACTION_CLEARDATA)==true)
			    {
	    			// Shows a string resource followed by the collected count in parentheses, for
	    			// example "(12)" for twelve paths.
	    			Toast.makeText(getApplicationContext(),getString(R.string.str377)+" ("+Integer.toString(all_files.size())+")",Toast.LENGTH_SHORT).show();
			    }
	    		else if(CURRENT_ACTION.equals(ACTION_DOTESTER)==true)
			    {
	    			// SENT TO ...
		    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
	                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Заявка на тестера: GarviVan Pro 3.0.01");
	                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Сообщение для разработчика:\n"+MESSAGE);
	                
	                // message/rfc822 limits the chooser to mail apps; the gathered MESSAGE is
	                // appended to the body text.
	                emailIntent.setType("message/rfc822"); // TYPE
	                startActivity(Intent.createChooser(emailIntent, "Отправка отчета..."));
			    }
	    	}
	    }
		
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * Loads the license data and developer flags off the UI thread, builds the row list with its
	 * click handlers, and hands the inflated views to the UI in onPostExecute; each run rebuilds
	 * everything from scratch.
	 */
	protected class RefreshInfo extends AsyncTask<Void,Void,Integer>
	{
		// DEVELOPER SETTINGS...
		private boolean DEVELOP_DEBUG_MODE;
		/**
		 * Flags read from SETTINGS_FILE; the row handlers flip these fields and save them, so the
		 * row and the file stay in step.
		 */
		private boolean DEVELOP_DELETE_EMULATION;
		
		/**
		 * Rows in display order; created in onPreExecute and filled in doInBackground before
		 * onPostExecute reads them.
		 */
		private ArrayList<SettingsItem> items;
		
		
		// READ SETTINGS FILE...
		private void readSettings()
		{
			String debug;
			String emul;
			
			
			// The value "1" turns the flag on; any other number, an empty or missing value, or
			// text that does not parse (for example "yes", which throws NumberFormatException)
			// leaves it off.
			debug = SCPlib.Settings.readSettingsValue(SETTINGS_FILE,"DEVELOP_DEBUG_MODE");
		    if(debug!=null&&debug.length()>0)
		    {
		    	try
		    	{
		    		if(Integer.valueOf(debug)==1)
			        {
			            DEVELOP_DEBUG_MODE=true;
			        }
			        else
			        {
			            DEVELOP_DEBUG_MODE=false;
			        }
		    	}
		    	catch(Exception ex)
		    	{
		    		ex.printStackTrace();
		    		DEVELOP_DEBUG_MODE=false;
		    	}
		    }
		    else
		    {
		        DEVELOP_DEBUG_MODE=false;
		    }
		    
		    
		    // The emulation flag follows the same rule.
		    emul = SCPlib.Settings.readSettingsValue(SETTINGS_FILE,"DEVELOP_DELETE_EMULATION");
		    if(emul!=null&&emul.length()>0)
		    {
		    	try
		    	{
		    		if(Integer.valueOf(emul)==1)
		        	{
		        		DEVELOP_DELETE_EMULATION=true;
		        	}
		        	else
		        	{
		        		DEVELOP_DELETE_EMULATION=false;
		        	}
		    	}
		    	catch(Exception ex)
		    	{
		    		ex.printStackTrace();
		    		DEVELOP_DELETE_EMULATION=false;
		    	}
		    }
		    else
		    {
		    	DEVELOP_DELETE_EMULATION=false;
		    }
		}
		
		
		
		
		@Override
	    protected Integer doInBackground(Void ... params)
	    {
			// Users and the activation object are created fresh on each refresh; aa is kept in the
			// static field for OperationExecutor and the checker thread.
			Users users = new Users(getApplicationContext());
			aa = new ApplicationActivation(getApplicationContext());
			
	        ID=users.getUserID();
	        // The category is looked up by the id just read.
	        CATEGORY=users.getUserCategory(ID);
	        // The serial is fetched under the product key "GARVIVAN_PRO", the same key passed to
	        // isActivated.
	        SN=aa.getUserSerialNumber("GARVIVAN_PRO");
	        
	        
	        // READ SETTINGS FILE...
	        readSettings();
	        
	        
	        // ITEMS...
	        final SettingsItem si_debug = new SettingsItem(2);
	        // Type 2 rows use the toggle layout below; the checked state starts from the value
	        // read from the file.
	        si_debug.setItemNew(false);
	        si_debug.setChecked(DEVELOP_DEBUG_MODE);
	        si_debug.setTitle(getString(R.string.str359));
	        si_debug.setInfo(getString(R.string.str360));
	        si_debug.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Flips the flag from the row's current checked state, updates the row and
					// saves at once; a checked row, for example, becomes unchecked and false is
					// written.
					if(si_debug.isChecked()==true)
            		{
            			DEVELOP_DEBUG_MODE=false;
            		}
            		else
            		{
            			DEVELOP_DEBUG_MODE=true;
            		}
					si_debug.setChecked(DEVELOP_DEBUG_MODE);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE,"DEVELOP_DEBUG_MODE",DEVELOP_DEBUG_MODE);
				}
			});
	        
	        final SettingsItem si_emul = new SettingsItem(2);
	        si_emul.setItemNew(false);
	        si_emul.setChecked(DEVELOP_DELETE_EMULATION);
	        si_emul.setTitle(getString(R.string.str361));
	        si_emul.setInfo(getString(R.string.str362));
	        si_emul.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The same flip-and-save for the emulation flag.
					if(si_emul.isChecked()==true)
            		{
						DEVELOP_DELETE_EMULATION=false;
            		}
            		else
            		{
            			DEVELOP_DELETE_EMULATION=true;
            		}
					
					si_emul.setChecked(DEVELOP_DELETE_EMULATION);
					SCPlib.Settings.writeSettingsValue(SETTINGS_FILE,"DEVELOP_DELETE_EMULATION",DEVELOP_DELETE_EMULATION);
				}
			});
	        
	        // Type 4 rows are plain action rows with an optional button.
	        final SettingsItem si_report = new SettingsItem(4);
	        si_report.setItemNew(false);
	        si_report.setTitle(getString(R.string.str363));
	        si_report.setInfo(getString(R.string.str364));
	        si_report.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A new executor is made on each click, because an AsyncTask can execute only
					// once.
					OperationExecutor oe = new OperationExecutor();
					oe.setCurrentAction(OperationExecutor.ACTION_SENDRAPORT);
					oe.execute();
				}
			});
	        
	        final SettingsItem si_clear = new SettingsItem(4);
	        si_clear.setItemNew(false);
	        si_clear.setTitle(getString(R.string.str365));
	        si_clear.setInfo(getString(R.string.str366));
	        si_clear.setOnItemClickListener(new View.OnClickListener() {
	        	
				@Override
				public void onClick(View view)
				{
					// ALERT DIALOG...
					SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityDeveloper.this);
			    	dialog.setTitle(R.string.str090);
			    	dialog.setIcon(R.drawable.viewmodules_developtools_icon);
			    	dialog.setMessage(R.string.str367);
			    	dialog.setNegativeButton(R.string.str037,new DialogInterface.OnClickListener()
			    	{
			    		@Override
			    		public void onClick(DialogInterface dialog,int which)
			    		{
			    			dialog.dismiss();
			    		}
			    		
			    	});
			    	
			    	dialog.setPositiveButton(R.string.str070,new DialogInterface.OnClickListener()
			    	{
			    		@Override
			    		public void onClick(DialogInterface dialog,int which)
			    		{
			    			dialog.dismiss();
			    			OperationExecutor oe = new OperationExecutor();
							oe.setCurrentAction(OperationExecutor.ACTION_CLEARDATA);
							oe.execute();
			    		}
			    		
			    	});
			    	dialog.create().show();
			    	// ALERT DIALOG END...
				}
			});
	        
	        
	        final SettingsItem si_clearnotif = new SettingsItem(4);
	        si_clearnotif.setItemNew(false);
	        si_clearnotif.setTitle(getString(R.string.str368));
	        si_clearnotif.setInfo(getString(R.string.str369));
	        si_clearnotif.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Cancels five notifications by their fixed ids and then confirms with a
					// toast; cancelling an id that is not shown has no effect.
					NotificationManager notificationManager = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
				    notificationManager.cancel(78505);
				    notificationManager.cancel(78506);
				    notificationManager.cancel(78507);
				    notificationManager.cancel(78508);
				    notificationManager.cancel(78509);
	        		
	        		Toast.makeText(getApplicationContext(),getString(R.string.str370),Toast.LENGTH_SHORT).show();
				}
			});
	        
	        
	        final SettingsItem si_clearwidgets = new SettingsItem(4);
	        si_clearwidgets.setItemNew(false);
	        si_clearwidgets.setTitle(getString(R.string.str371));
	        si_clearwidgets.setInfo(getString(R.string.str372));
	        si_clearwidgets.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Both widget helpers are built with the argument 1 and asked to update; what
					// update does is up to those classes.
					WidgetCleaner widgetCleaner = new WidgetCleaner(getApplicationContext(),1);
	        		widgetCleaner.update();
	        		
	        		WidgetFSScanner widgetFSScanner = new WidgetFSScanner(getApplicationContext(),1);
	        		widgetFSScanner.update();
	        		
	        		Toast.makeText(getApplicationContext(),getString(R.string.str373),Toast.LENGTH_SHORT).show();
				}
			});
	        
	        
	        final SettingsItem si_testers = new SettingsItem(4);
	        si_testers.setItemNew(false);
	        si_testers.setTitle(getString(R.string.str374));
	        si_testers.setInfo(getString(R.string.str375));
	        si_testers.setOnItemClickListener(new View.OnClickListener() {
	        	
				@Override
				public void onClick(View view)
				{
					// ALERT DIALOG...
					SCPDialog.Builder dialog = new SCPDialog.Builder(ActivityDeveloper.this);
			    	dialog.setTitle(R.string.str090);
			    	dialog.setIcon(R.drawable.viewmodules_developtools_icon);
			    	dialog.setMessage(R.string.str376);
			    	dialog.setNegativeButton(R.string.str037,new DialogInterface.OnClickListener()
			    	{
			    		@Override
			    		public void onClick(DialogInterface dialog,int which)
			    		{
			    			dialog.dismiss();
			    		}
			    		
			    	});
			    	
			    	dialog.setPositiveButton(R.string.str070,new DialogInterface.OnClickListener()
			    	{
			    		@Override
			    		public void onClick(DialogInterface dialog,int which)
			    		{
			    			dialog.dismiss();
			    			OperationExecutor oe = new OperationExecutor();
							oe.setCurrentAction(OperationExecutor.ACTION_DOTESTER);
							oe.execute();
			    		}
			    		
			    	});
			    	dialog.create().show();
			    	// ALERT DIALOG END...
				}
			});
	        
	        
	        // The order of adds sets the display order: debug, then emulation when allowed, then
	        // the five action rows.
	        items.add(si_debug);
	        // DELETE EMULATION ONLY FOR OWNER, TESTER AND PRIVATE USERS
	        if(CATEGORY!=null&&(CATEGORY.equals("CATEGORY_OWNER")==true||CATEGORY.equals("CATEGORY_TESTER_USER")==true||CATEGORY.equals("CATEGORY_PRIVATE_USER")==true))
	        {
	        	items.add(si_emul);
	        }
	        
	        items.add(si_report);
	        items.add(si_clear);
	        
	        items.add(si_clearnotif);
	        items.add(si_clearwidgets);
	        items.add(si_testers);
	        // END ITEMS...
	        
	        
	        // *** INFLATE ALL ITEMS... *** //
	        if(items.size()>0)
	        {
	        	for(int i=0;i<items.size();i++)
	        	{
	        		SettingsItem si = items.get(i);
	        	
		        	// Each row's type picks its layout, and the click listener goes on the whole
		        	// row view.
		        	switch(si.getType())
		        	{
		        		case(2):
						{
							// Inflated with no parent; onPostExecute attaches the view to the
							// container.
							View ITEM_VIEW=inflater.inflate(R.layout.settings_item_type1,null);
						    ITEM_VIEW.setOnClickListener(si.getOnItemClickListener());
						    TextView TITLE = (TextView) ITEM_VIEW.findViewById(R.id.SIT1_title);
						    TITLE.setText(si.getTitle());
						    TextView INFO = (TextView) ITEM_VIEW.findViewById(R.id.SIT1_info);
						    INFO.setText(si.getInfo());
						    ImageView LABEL = (ImageView) ITEM_VIEW.findViewById(R.id.SIT1_label);
						    // The "new" label shows only for rows marked new; every row built here
						    // is marked not new.
						    if(si.isItemNew()==true)
						    {
						    	LABEL.setVisibility(View.VISIBLE);
						    }
						    else
						    {
						    	LABEL.setVisibility(View.INVISIBLE);
						    }
						    
						    
						    // The item keeps its own view, and updateView is called once it has
						    // one.
						    si.setView(ITEM_VIEW);
						    si.updateView();
						    
						    // Stores the same object back, so the list order is unchanged.
						    items.set(i,si);
							
							break;
						}
		        		case(4):
		        		{
		        			View ITEM_VIEW=inflater.inflate(R.layout.settings_item_type3,null);
				            ITEM_VIEW.setOnClickListener(si.getOnItemClickListener());
				            TextView TITLE = (TextView) ITEM_VIEW.findViewById(R.id.SIT3_title);
				            TITLE.setText(si.getTitle());
				            TextView INFO = (TextView) ITEM_VIEW.findViewById(R.id.SIT3_info);
				            INFO.setText(si.getInfo());
				            View BTN = ITEM_VIEW.findViewById(R.id.SIT3_btn);
				            // The button is hidden when no button listener was given; otherwise it
				            // is wired up along with its text.
				            if(si.getOnButtonClickListener()==null)
				            {
				            	BTN.setVisibility(View.GONE);
				            }
				            else
				            {
				            	BTN.setOnClickListener(si.getOnButtonClickListener());
					            TextView BTN_TEXT = (TextView) ITEM_VIEW.findViewById(R.id.SIT3_btn_text);
					            BTN_TEXT.setText(si.getBtnText());
				            }
				            
				            ImageView LABEL = (ImageView) ITEM_VIEW.findViewById(R.id.SIT3_label);
						    if(si.isItemNew()==true)
						    {
						    	LABEL.setVisibility(View.VISIBLE);
						    }
						    else
						    {
						    	LABEL.setVisibility(View.INVISIBLE);
						    }
				            
				            
				            si.setView(ITEM_VIEW);
				            si.updateView();
				            
				            items.set(i,si);
				            
				            break;
		        		}
		        	}
		        		
	        	}
	        }
	        // *** INFLATE ALL ITEMS END... *** //
	    	
	    	return 0;
	    }


	    @Override
	    protected void onPreExecute()
	    {
	    	// Resets the license fields on the UI thread before the background read, so values
	    	// from a previous run cannot show.
	    	ID=null;
	    	CATEGORY=null;
	    	SN=null;
	    	
	    	items = new ArrayList<SettingsItem>();
	    	// Clears the rows so that a repeated refresh does not add them twice.
	    	SCP_DEVELOPERACTIVITY_ITEMS_CONTEINER.removeAllViews(); // CLEAR ALL VIEWS ..
	    }
	    
	    
	    @Override
	    protected void onPostExecute(Integer iii)
	    {
	    	// A null field gets bracketed placeholder text.
	    	if(ID!=null)
	    	{
	    		SCP_DEVELOPERACTIVITY_USER_ID_VALUE.setText(ID);
	    	}
	    	else
	    	{
	    		SCP_DEVELOPERACTIVITY_USER_ID_VALUE.setText("[UNKNOWN_ID]");
	    	}
	    	
	    	
	    	if(CATEGORY!=null)
	    	{
	    		// The five known categories map to string resources; any other value leaves
	    		// "----".
	    		if(CATEGORY.equals("CATEGORY_OWNER")==true)
	        	{
	        		SCP_DEVELOPERACTIVITY_USER_CATEGORY_VALUE.setText(getString(R.string.str265));
	        	}
	        	else if(CATEGORY.equals("CATEGORY_TESTER_USER")==true)
	        	{
	        		SCP_DEVELOPERACTIVITY_USER_CATEGORY_VALUE.setText(getString(R.string.str266));
	        	}
	        	else if(CATEGORY.equals("CATEGORY_PRIVATE_USER")==true)
	        	{
	        		SCP_DEVELOPERACTIVITY_USER_CATEGORY_VALUE.setText(getString(R.string.str267));
	        	}
	        	else if(CATEGORY.equals("CATEGORY_SIMPLE_USER")==true)
	        	{
	        		SCP_DEVELOPERACTIVITY_USER_CATEGORY_VALUE.setText(getString(R.string.str268));
	        	}
	        	else if(CATEGORY.equals("CATEGORY_DEFAULT_USER")==true)
	        	{
	        		SCP_DEVELOPERACTIVITY_USER_CATEGORY_VALUE.setText(getString(R.string.str269));
	        	}
	    	}
	    	else
	    	{
	    		SCP_DEVELOPERACTIVITY_USER_CATEGORY_VALUE.setText("[UNKNOWN_CATEGORY]");
	    	}
	    	
	    	
	    	if(SN!=null)
	    	{
	    		SCP_DEVELOPERACTIVITY_USER_SN_VALUE.setText(SN);
	    	}
	    	else
	    	{
	    		SCP_DEVELOPERACTIVITY_USER_SN_VALUE.setText("[UNKNOWN_SERIAL_NUMBER]");
	    	}
	    	
	    	
	    	// The three named categories show str262 at once; the others need isActivated, which
	    	// runs on its own thread so the UI is not blocked.
	    	boolean NEED_TO_CHECK_ACTIVATION=false;
	    	if(CATEGORY!=null)
	    	{
	    		if(CATEGORY.equals("CATEGORY_OWNER")==true||CATEGORY.equals("CATEGORY_TESTER_USER")==true||CATEGORY.equals("CATEGORY_PRIVATE_USER")==true)
	    		{
	    			SCP_DEVELOPERACTIVITY_USER_ACTIVATION_VALUE.setText(getString(R.string.str262));
	    		}
	    		else
	    		{
	    			NEED_TO_CHECK_ACTIVATION=true;
	    		}
	    	}
	    	else
	    	{
	    		NEED_TO_CHECK_ACTIVATION=true;
	    	}
	    	
	    	
	    	if(NEED_TO_CHECK_ACTIVATION==true)
	    	{
	    		Thread thActivationChecker = new Thread(new Runnable() {
					@Override
					public void run() {
						// The first post shows a pending text while the check runs.
						handler.post(new Runnable() {
							@Override
							public void run() {
								SCP_DEVELOPERACTIVITY_USER_ACTIVATION_VALUE.setText(getString(R.string.str270));
							}
						});
						
						// The result is final so that the second runnable can read it; that
						// runnable sets one of two texts on the UI thread.
						final boolean is_act = aa.isActivated(ApplicationActivation.MAGIC_KEY_GARVIVAN_PRO,ApplicationActivation.EXTERNAL_ACTIVATION_FILE_NAME_SCLEANERPRO,"GARVIVAN_PRO");
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(is_act==true)
								{
									SCP_DEVELOPERACTIVITY_USER_ACTIVATION_VALUE.setText(getString(R.string.str274));
								}
								else
								{
									SCP_DEVELOPERACTIVITY_USER_ACTIVATION_VALUE.setText(getString(R.string.str278));
								}
							}
						});
					}
				});
	    		thActivationChecker.start();
	    	}
	    	
	    	
	    	
	    	// Adds each row view in list order; a row with no view is skipped.
	    	if(items.size()>0)
            {
            	for(int i=0;i<items.size();i++)
            	{
            		SettingsItem si = items.get(i);
            		
            		View v = si.getView();
            		if(v!=null)
            		{
            			SCP_DEVELOPERACTIVITY_ITEMS_CONTEINER.addView(v);
            		}
            	}
            }
	    }
		
	}
	
}
