/*
 * Browses device storage and can return a picked file or folder path to the caller. Startup runs
 * Init in the background to load include paths and exception lists into static fields, then init()
 * sets up the grid and starts a RefreshList. RefreshList builds a new item list off the UI thread.
 * When FLAG_VIEW is FLAG_VIEW_DEVICE it lists mounted devices; otherwise it lists CURRENT_PATH
 * with File.list, and falls back to parsing "ls -a -l" output from a root shell when that returns
 * null and root mode is set. Its onPostExecute swaps the list into the static items field and
 * binds a fresh DataViewAdapter. Click handlers change CURRENT_PATH and FLAG_VIEW and keep path
 * and scroll history in stack_back, which onBackPressed unwinds.
 */
package ru.garvivan.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import ru.dorrivex.system.ConsoleFileInfo;
import ru.garvivan.pro.lib.ConsoleSession;
import ru.garvivan.pro.lib.ConsoleSessionResult;
import ru.garvivan.pro.lib.MountedDeviceItem;
import ru.garvivan.pro.lib.SCPlib;

public class ActivityFileManager extends Activity
{

	/**
	 * Created in onCreate on the UI thread; RefreshList.doInBackground posts title changes and
	 * toasts through it because views may only be touched from the UI thread.
	 */
	private static Handler handler;

	/**
	 * Used by DataViewAdapter.getView to inflate rows; replaced on each onCreate.
	 */
	private static LayoutInflater inflater;

	/**
	 * Settings file under the app's data directory, read for the ROOT_MODE key each time a folder
	 * is listed.
	 */
	private static String SETTINGS_FILE;

	/**
	 * Static shell session, created the first time a folder cannot be listed with File.list while
	 * root mode is set, and reused by later refreshes.
	 */
	private static ConsoleSession console_session;

	public static final int FLAG_VIEW_DEVICE = 0;
	public static final int FLAG_VIEW_FOLDER = 1;

	/**
	 * Decides both which list RefreshList builds and which row layout DataViewAdapter inflates.
	 */
	private int FLAG_VIEW = FLAG_VIEW_DEVICE;

	private RefreshList refreshList;

	/**
	 * List currently shown; only ever replaced as a whole in RefreshList.onPostExecute, right
	 * before a new adapter is bound to it.
	 */
	private static ArrayList<ListItemObject> items;

	/**
	 * Back history of folder paths with their first visible positions; cleared when a device is
	 * opened and popped by onBackPressed.
	 */
	private ArrayList<StackBackItem> stack_back;

	/**
	 * Include paths, matched with contains against each item path lowercased with the default
	 * locale.
	 */
	private static ArrayList<String> INCLUDES;

	/**
	 * Filled by Init; isThisExceptionFolder and isThisExceptionFile lowercase the tested path
	 * before matching it against these lists.
	 */
	private static ArrayList<String> EXCEPTIONS_FOLDERS;
	private static ArrayList<String> EXCEPTIONS_FOLDER_NAMES;
	private static ArrayList<String> EXCEPTIONS_FILES;
	private static ArrayList<String> EXCEPTIONS_FILE_NAMES;
	private static ArrayList<String> EXCEPTIONS_EXTENSIONS;

	/**
	 * Grid position restored by setSelection after each refresh: 0 for a newly opened folder, the
	 * saved value when going back.
	 */
	private int TOP_VISIBLE_ITEM;
	/**
	 * Folder listed while FLAG_VIEW is FLAG_VIEW_FOLDER; set by clicks and onBackPressed before a
	 * RefreshList starts.
	 */
	private String CURRENT_PATH;
	/**
	 * Intent action. "ru.garvivan.pro.PICK_FILE" makes a file click return its path;
	 * "ru.garvivan.pro.PICK_FOLDER" makes a long click return a path and leaves files out of
	 * folder listings.
	 */
	public static String ACTION;

	private DataViewAdapter dvadapter;

	GridView SCP_SCFILEMANAGERACTIVITY_LIST;
	TextView SCP_SCFILEMANAGERACTIVITY_SUBTITLE_TEXT;
	ImageView SCP_SCFILEMANAGERACTIVITY_TITLE_ICON;
	TextView SCP_SCFILEMANAGERACTIVITY_TITLE_TEXT;
	View vWaitView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scfilemanager);

		// For a data directory D this yields D/settings.
		SETTINGS_FILE =
		new StringBuilder(String.valueOf(getApplicationInfo().dataDir)).append(
		File.separator).append("settings").toString();

		inflater = getLayoutInflater();

		handler = new Handler();
		ACTION = getIntent().getAction();

		SCP_SCFILEMANAGERACTIVITY_TITLE_ICON =
		(ImageView)findViewById(R.id.ASCFM_title_icon);
		SCP_SCFILEMANAGERACTIVITY_TITLE_TEXT =
		(TextView)findViewById(R.id.ASCFM_title_text);
		SCP_SCFILEMANAGERACTIVITY_SUBTITLE_TEXT =
		(TextView)findViewById(R.id.ASCFM_subtitle_text);

		SCP_SCFILEMANAGERACTIVITY_LIST =
		(GridView)findViewById(R.id.ASCFM_list);
		vWaitView = findViewById(R.id.ASCFM_content_wait);
		// The lists are loaded first; init() and therefore the first RefreshList run only from
		// Init.onPostExecute, so the exception checks find their lists already set.
		new Init().execute();
	}

	/**
	 * Resets navigation to the device list, wires the grid listeners and starts the first refresh.
	 */
	private void init()
	{

		TOP_VISIBLE_ITEM = 0;
		stack_back = new ArrayList<StackBackItem>();

		FLAG_VIEW = FLAG_VIEW_DEVICE;

		SCP_SCFILEMANAGERACTIVITY_TITLE_TEXT.setText(getString(R.string.str245));
		SCP_SCFILEMANAGERACTIVITY_SUBTITLE_TEXT.setVisibility(View.GONE);

		SCP_SCFILEMANAGERACTIVITY_LIST.setSelector(R.drawable.viewsimpleitem_list_selector);
		SCP_SCFILEMANAGERACTIVITY_LIST.setOnItemClickListener(listenerItemClick);
		SCP_SCFILEMANAGERACTIVITY_LIST.setOnItemLongClickListener(listenerItemLongClick);

		// ALIVE stays true from onPreExecute until onPostExecute, so a refresh still in progress
		// is not started twice from here.
		if(refreshList != null && refreshList.ALIVE)
			Toast.makeText(
			getApplicationContext(),
			"Refresh Task already run",
			Toast.LENGTH_SHORT).show();
		else
		{
			refreshList = new RefreshList();
			refreshList.execute();
		}
	}

	/**
	 * True if the lowercased path equals an excluded folder, if its last segment is an excluded
	 * folder name, or if it lies below an excluded folder. With "/sdcard/tmp" excluded,
	 * "/sdcard/tmp/a" matches the prefix "/sdcard/tmp/", while "/sdcard/tmpx" does not, because
	 * the separator is appended before startsWith.
	 */
	public boolean isThisExceptionFolder(String path)
	{
		boolean ANSWER = false;
		path = path.toLowerCase(Locale.getDefault());

		if(EXCEPTIONS_FOLDERS.contains(path))
			ANSWER = true;
		else if(EXCEPTIONS_FOLDER_NAMES.contains(new File(path).getName()))
			ANSWER = true;
		else
		{
			// The loop keeps scanning after a match; the answer can only change from false to
			// true.
			for(int i = 0; i<EXCEPTIONS_FOLDERS.size(); i++)
			{
				if(path.startsWith(new StringBuilder(String.valueOf(
				EXCEPTIONS_FOLDERS.get(i))).append(File.separator).toString()))
					ANSWER = true;
			}
		}

		return ANSWER;
	}

	/**
	 * True if the lowercased path is an excluded file, lies below an excluded folder, has an
	 * excluded base name, or has an excluded extension. For "/x/Report.PDF" the path becomes
	 * "/x/report.pdf"; base name "report" is checked first, then extension "pdf".
	 */
	public boolean isThisExceptionFile(String path)
	{
		boolean ANSWER = false;

		path = path.toLowerCase(Locale.getDefault());

		String file_name = new File(path).getName();
		String f_name = file_name;
		// Cuts at the last dot, so "a.tar.gz" gives "a.tar"; a name without a dot stays whole, and
		// ".nomedia" gives an empty base name.
		if(f_name.contains("."))
			f_name = f_name.substring(0, f_name.lastIndexOf("."));

		if(EXCEPTIONS_FILES.contains(path))
			ANSWER = true;
		else
		{
			if(EXCEPTIONS_FOLDERS.size() != 0)
			{
				for(int i = 0; i<EXCEPTIONS_FOLDERS.size(); i++)
				{
					if(path.startsWith(new StringBuilder(String.valueOf(
					EXCEPTIONS_FOLDERS.get(i))).append(File.separator).toString()))
						ANSWER = true;
				}
			}

			if(EXCEPTIONS_FILE_NAMES.contains(f_name.toLowerCase(Locale.getDefault())))
				ANSWER = true;
			else
			{
				// The extension is checked only when the base name did not match; a name ending in
				// a dot yields an empty extension.
				int ind = file_name.lastIndexOf(".");
				if(ind != -1)
				{
					String ext;
					try
					{
						ext = file_name.substring(ind + 1);
						if(EXCEPTIONS_EXTENSIONS.contains(ext.toLowerCase(Locale.getDefault())))
							ANSWER = true;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return ANSWER;
	}

	/**
	 * On the device list, back closes the activity. In a folder it returns one level; with an
	 * empty history, which is the device's top folder, it returns to the device list.
	 */
	@Override
	public void onBackPressed()
	{
		if(FLAG_VIEW == FLAG_VIEW_DEVICE)
			finish();
		else
		{
			if(stack_back.size() == 0)
			{
				FLAG_VIEW = FLAG_VIEW_DEVICE;
				refreshList = new RefreshList();
				refreshList.execute();
			}
			else
			{
				// Restores the previous folder's path and scroll, then drops that entry before
				// refreshing.
				StackBackItem sbi = stack_back.get(stack_back.size() - 1);
				CURRENT_PATH = sbi.getPath();
				TOP_VISIBLE_ITEM = sbi.getTopVisibleItem();

				stack_back.remove(stack_back.size() - 1);

				refreshList = new RefreshList();
				refreshList.execute();
			}
		}
	}

	/**
	 * Renders items in one of two row layouts chosen by FLAG_VIEW. It reads the static items list
	 * directly, and onPostExecute binds a new adapter after every replacement.
	 */
	class DataViewAdapter extends BaseAdapter
	{
		/**
		 * Holds views for both row kinds; only the set matching the inflated layout is filled, so
		 * a non-null r_name marks a device row.
		 */
		class ViewHolder
		{
			ImageView r_icon;
			TextView r_name;
			TextView r_avail_size;
			TextView r_avail_size_text;
			TextView r_total_size;
			ProgressBar r_progressbar;
			TextView r_progressbar_text;
			View r_progresssbar_background;

			ImageView icon;
			ImageView link;
			ImageView include;
			ImageView exception;
			TextView name;
			TextView path;
			TextView date;
			TextView size;
			TextView size_text;
		}

		public DataViewAdapter(Context context)
		{

		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		/**
		 * Returns the position rather than the item; the listeners read items.get(position)
		 * themselves.
		 */
		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled row is reused only if its layout fits the current mode, judged by r_name
			// being set. After switching between device and folder lists, old rows are inflated
			// again instead of being bound with null views.
			if(convertView == null || (FLAG_VIEW == FLAG_VIEW_DEVICE) != (((ViewHolder)convertView.getTag()).r_name != null))
			{
				holder = new ViewHolder();

				if(FLAG_VIEW == FLAG_VIEW_DEVICE)
				{
					convertView =
					inflater.inflate(R.layout.activity_scfilemanager_rootitem, null);

					holder.r_icon =
					(ImageView)convertView.findViewById(R.id.ASCFMRI_icon);
					holder.r_name =
					(TextView)convertView.findViewById(R.id.ASCFMRI_name);
					holder.r_avail_size =
					(TextView)convertView.findViewById(R.id.ASCFMRI_availsize);
					holder.r_avail_size_text =
					(TextView)convertView.findViewById(R.id.ASCFMRI_availsize_text);
					holder.r_total_size =
					(TextView)convertView.findViewById(R.id.ASCFMRI_totalsize);
					holder.r_progressbar =
					(ProgressBar)convertView.findViewById(R.id.ASCFMRI_progressbar);

					holder.r_progressbar_text =
					(TextView)convertView.findViewById(R.id.ASCFMRI_progressbar_text);
				}
				else
				{
					convertView =
					inflater.inflate(R.layout.activity_scfilemanager_item, null);

					holder.icon =
					(ImageView)convertView.findViewById(R.id.ASCFMI_icon);
					holder.link =
					(ImageView)convertView.findViewById(R.id.ASCFMI_link);
					holder.include =
					(ImageView)convertView.findViewById(R.id.ASCFMI_includes);
					holder.exception =
					(ImageView)convertView.findViewById(R.id.ASCFMI_exception);
					holder.name = (TextView)convertView.findViewById(R.id.ASCFMI_name);
					holder.path = (TextView)convertView.findViewById(R.id.ASCFMI_path);
					holder.date = (TextView)convertView.findViewById(R.id.ASCFMI_date);
					holder.size = (TextView)convertView.findViewById(R.id.ASCFMI_size);
					holder.size_text =
					(TextView)convertView.findViewById(R.id.ASCFMI_size_text);
				}

				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder)convertView.getTag();

			if(FLAG_VIEW == FLAG_VIEW_DEVICE)
			{
				ListItemObject lio = items.get(position);

				holder.r_icon.setImageDrawable(lio.getIcon());
				holder.r_name.setText(lio.getName());

				holder.r_avail_size.setText(SCPlib.getSizeString(lio.getAvailableSize()));
				holder.r_avail_size_text.setText(getString(R.string.str018));
				holder.r_total_size.setText(SCPlib.getSizeString(lio.getTotalSize()));

				// A size of -1 becomes 0 for the percentage math only; the size texts above still
				// receive the raw values.
				long p_max = lio.getTotalSize();
				if(p_max == -1)
					p_max = 0;

				long p_avail = lio.getAvailableSize();
				if(p_avail == -1)
					p_avail = 0;

				// Used space is passed as total minus available: total 1000 with 250 available
				// passes 750 as the used part.
				String percents_string =
				new StringBuilder(
				String.valueOf(SCPlib.getPercents(p_max, p_max - p_avail))).append(
				" %").toString();
				int percents = SCPlib.getPercentsValue(p_max, p_max - p_avail);

				holder.r_progressbar.setMax(100);
				holder.r_progressbar.setProgress(percents);
				holder.r_progressbar.invalidate();

				holder.r_progressbar_text.setText(percents_string);
			}
			else
			{
				ListItemObject lio = items.get(position);

				holder.icon.setImageDrawable(lio.getIcon());
				holder.name.setText(lio.getName());
				holder.path.setText(lio.getPath());

				// Modification time is shown as hours:minutes, then day.month.year.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  dd.MM.yyyy");
				holder.date.setText(sdf.format(new Date(lio.getLastModDate())));

				if(lio.isFile())
				{
					holder.size.setVisibility(View.VISIBLE);
					holder.size_text.setVisibility(View.VISIBLE);

					// The size text is split at its space into number and unit; a null result
					// falls back to "0 b".
					String str_size = SCPlib.getSizeString(lio.getSize());
					if(str_size == null)
						str_size = "0 b";
					String[] str_size_array = str_size.split(" ");

					holder.size.setText(str_size_array[0]);
					holder.size_text.setText(str_size_array[1]);
				}
				else
				{
					holder.size.setVisibility(View.INVISIBLE);
					holder.size_text.setVisibility(View.INVISIBLE);
				}

				if(lio.isLink())
				{
					holder.link.setVisibility(View.VISIBLE);
					holder.link.setImageResource(R.drawable.scfilemanager_item_link);

					// Links show their resolved target in the path line in place of their own
					// path.
					holder.path.setText("--> " + lio.getLinkPath());
				}
				else
					holder.link.setVisibility(View.INVISIBLE);

				if(lio.isInclude())
				{
					holder.include.setVisibility(View.VISIBLE);
					holder.include.setImageResource(R.drawable.scfilemanager_item_includes);
				}
				else
					holder.include.setVisibility(View.INVISIBLE);

				if(lio.isException())
				{
					holder.exception.setVisibility(View.VISIBLE);
					holder.exception.setImageResource(R.drawable.scfilemanager_item_exception);
				}
				else
					holder.exception.setVisibility(View.INVISIBLE);

				// Backgrounds alternate: even positions use the second drawable, odd positions the
				// first.
				if(position % 2 < 1)
					convertView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.viewsimpleitem_item_background_second));
				else
					convertView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.viewsimpleitem_item_background_first));

			}

			return convertView;
		}

	}

	/**
	 * On the device list, a click opens that device's path with a fresh history. In a folder,
	 * clicking a folder pushes the current path and scroll, then opens it. A file click returns
	 * the file's path only in PICK_FILE mode and otherwise does nothing.
	 */
	private AdapterView.OnItemClickListener listenerItemClick = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ListItemObject lio = items.get(position);

			if(FLAG_VIEW == FLAG_VIEW_DEVICE)
			{
				FLAG_VIEW = FLAG_VIEW_FOLDER;

				CURRENT_PATH = lio.getPath();
				TOP_VISIBLE_ITEM = 0;

				stack_back.clear();

				refreshList = new RefreshList();
				refreshList.execute();
			}
			else
			{
				if(lio.isFolder())
				{
					StackBackItem sbi = new StackBackItem();
					sbi.setPath(CURRENT_PATH);
					sbi.setTopVisibleItem(SCP_SCFILEMANAGERACTIVITY_LIST.getFirstVisiblePosition());

					stack_back.add(sbi);

					// For a link the known target becomes the current path, so the real directory
					// is listed; the pushed entry still holds the folder that contained the link.
					if(lio.isLink())
					{
						if(lio.getLinkPath() != null)
							CURRENT_PATH = lio.getLinkPath();
						else
							CURRENT_PATH = lio.getPath();
					}
					else
						CURRENT_PATH = lio.getPath();

					TOP_VISIBLE_ITEM = 0;

					refreshList = new RefreshList();
					refreshList.execute();
				}
				else if(ACTION != null && ACTION.equals("ru.garvivan.pro.PICK_FILE"))
				{
					Intent result = new Intent();
					result.putExtra("DATA", lio.getPath());
					setResult(RESULT_OK, result);

					finish();
				}
			}
		}

	};

	/**
	 * Returns the pressed item's path only in PICK_FOLDER mode. Files are not listed in that mode,
	 * so the path belongs to a device or a folder. Returning true consumes the long click.
	 */
	private AdapterView.OnItemLongClickListener listenerItemLongClick = new AdapterView.OnItemLongClickListener()
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(ACTION != null && ACTION.equals("ru.garvivan.pro.PICK_FOLDER"))
			{
				ListItemObject lio = items.get(position);

				Intent result = new Intent();
				result.putExtra("DATA", lio.getPath());
				setResult(RESULT_OK, result);

				finish();
			}

			return true;
		}
	};

	/**
	 * Loads the include and exception lists off the UI thread while the wait view is shown, then
	 * calls init() on the UI thread.
	 */
	protected class Init extends AsyncTask<Void, Void, Integer>
	{

		@Override
		protected Integer doInBackground(Void... params)
		{
			// - INCLUDES ---
			INCLUDES = new ArrayList<String>();
			ArrayList<String[]> list =
			SCPlib.Includes.getIncludes(getApplicationContext());

			// Only the first column of each include record is kept.
			for(int i = 0; i<list.size(); i++)
				INCLUDES.add(list.get(i)[0]);
			// -------------

			// - EXCEPTIONS ---
			EXCEPTIONS_FOLDERS =
			SCPlib.Exceptions.getExceptionsFolders(getApplicationContext());
			EXCEPTIONS_FOLDER_NAMES =
			SCPlib.Exceptions.getExceptionsFolNames(getApplicationContext());
			EXCEPTIONS_FILES =
			SCPlib.Exceptions.getExceptionsFiles(getApplicationContext());
			EXCEPTIONS_FILE_NAMES =
			SCPlib.Exceptions.getExceptionsFileNames(getApplicationContext());
			EXCEPTIONS_EXTENSIONS =
			SCPlib.Exceptions.getExceptionsExt(getApplicationContext());
			// ----------------------

			return 0;
		}

		@Override
		protected void onPreExecute()
		{
			vWaitView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			vWaitView.setVisibility(View.INVISIBLE);

			init();
		}

	}

	/**
	 * Collects rows for the current mode into its own loaded list during doInBackground and
	 * publishes them in onPostExecute; view changes made during the background work go through
	 * handler.post.
	 */
	protected class RefreshList extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * True from onPreExecute until onPostExecute; only init() checks it.
		 */
		public boolean ALIVE;

		private ArrayList<ListItemObject> loaded;

		@Override
		protected Integer doInBackground(Void... params)
		{
			// A fresh list on each run, so a failed or empty listing ends with an empty grid
			// rather than the previous items.
			loaded = new ArrayList<ListItemObject>();

			if(FLAG_VIEW == FLAG_VIEW_DEVICE)
			{
				ArrayList<MountedDeviceItem> items_tmp =
				SCPlib.getMountedDeviceItems();

				for(int i = 0; i<items_tmp.size(); i++)
				{
					MountedDeviceItem mdi = items_tmp.get(i);
					final String TYPE = mdi.getType();
					final String PATH = mdi.getPath();

					// Rows are chosen by each mount's reported type. "rootfs" becomes the root
					// row, and vold or fuse devices become storage rows except the app and FUSE
					// paths below. A mount of other type at /data becomes the applications row;
					// every other mount is skipped.
					if(TYPE != null && TYPE.length() > 0)
					{
						if(TYPE.equals("rootfs"))
						{
							ListItemObject lio = new ListItemObject();
							lio.setType(ListItemObject.TYPE_ROOT);
							lio.setName(getString(R.string.str031));

							lio.setIcon(getResources().getDrawable(
							R.drawable.delete_info_icon_device));
							lio.setTotalSize(mdi.getMax());
							lio.setAvailableSize(mdi.getAvailable());
							lio.setPath(mdi.getPath());

							loaded.add(lio);
						}
						else if(TYPE.startsWith("/dev/block/vold/")
						|| TYPE.startsWith("/dev/fuse"))
						{
							// Исключаем из списка
							if(!PATH.equalsIgnoreCase("/mnt/secure/asec") // Приложения
							&& !PATH.startsWith("/data/media/obb") // Приложения
							&& !PATH.startsWith("/mnt/media_rw/")) // FUSE
							{
								ListItemObject lio = new ListItemObject();
								lio.setType(ListItemObject.TYPE_ROOT);

								// The mount at the external storage directory gets its own name;
								// other matching mounts share a common one.
								if(PATH != null
								&& PATH.equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath()))
									lio.setName(getString(R.string.str033));
								else
									lio.setName(getString(R.string.str032));

								lio.setIcon(getResources().getDrawable(
								R.drawable.scanstart_mounteditem_other));
								lio.setTotalSize(mdi.getMax());
								lio.setAvailableSize(mdi.getAvailable());
								lio.setPath(mdi.getPath());

								loaded.add(lio);
							}
						}
						else if(PATH != null && PATH.equalsIgnoreCase("/data"))
						{
							ListItemObject lio = new ListItemObject();
							lio.setType(ListItemObject.TYPE_ROOT);
							lio.setName(getString(R.string.str034));

							lio.setIcon(getResources().getDrawable(
							R.drawable.scfilemanager_rootitem_applications));
							lio.setTotalSize(mdi.getMax());
							lio.setAvailableSize(mdi.getAvailable());
							lio.setPath(mdi.getPath());

							loaded.add(lio);
						}
					}
				}
			}
			else
			{
				// Root mode is on only when the stored value parses to exactly 1; a missing or
				// non-numeric value leaves it off.
				String root_mode = SCPlib.Settings.readSettingsValue(SETTINGS_FILE, "ROOT_MODE");
				boolean ROOT_MODE = false;
				if(root_mode != null && root_mode.length() > 0)
				{
					try
					{
						int i = Integer.valueOf(root_mode);
						if(i == 1)
							ROOT_MODE = true;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				final File root = new File(CURRENT_PATH);

				// Title and subtitle show the folder's name and full path; posted because this
				// code runs on a worker thread.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{

						SCP_SCFILEMANAGERACTIVITY_TITLE_ICON.setImageResource(R.drawable.icon_default_folder);
						SCP_SCFILEMANAGERACTIVITY_TITLE_TEXT.setText(root.getName());

						SCP_SCFILEMANAGERACTIVITY_SUBTITLE_TEXT.setVisibility(View.VISIBLE);
						SCP_SCFILEMANAGERACTIVITY_SUBTITLE_TEXT.setText(root.getPath());
					}
				});

				// list() returns null when the directory can't be listed; only then is the root
				// shell path taken.
				String[] list = root.list();
				if(list != null)
				{
					// Names are sorted by String order, so uppercase names precede lowercase ones;
					// folders are then placed before files.
					Arrays.sort(list);

					ArrayList<ListItemObject> folders = new ArrayList<ListItemObject>();
					ArrayList<ListItemObject> files = new ArrayList<ListItemObject>();

					for(int i = 0; i<list.length; i++)
					{
						File f;
						// Prevents a doubled separator for children of "/".
						if(CURRENT_PATH.equals("/"))
							f =
							new File(
							new StringBuilder(
							String.valueOf(CURRENT_PATH)).append(
							list[i]).toString());
						else
							f =
							new File(
							new StringBuilder(
							String.valueOf(CURRENT_PATH)).append(
							File.separator).append(list[i]).toString());

						// Anything that is not a regular file is listed as a folder.
						if(f.isFile())
						{
							ListItemObject lio = new ListItemObject();
							lio.setType(ListItemObject.TYPE_FILE);

							lio.setIcon(getResources().getDrawable(
							R.drawable.icon_default_file));
							lio.setPath(f.getPath());
							lio.setName(f.getName());
							lio.setSize(f.length());
							lio.setLastModDate(f.lastModified());

							try
							{
								// A path whose canonical form differs, ignoring case, is marked as
								// a link with the canonical path as its target; an IOException
								// leaves the row unmarked.
								if(!f.getPath().equalsIgnoreCase(
								f.getCanonicalPath()))
								{
									lio.setLink(true);
									lio.setLinkPath(f.getCanonicalPath());
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}

							if(INCLUDES.contains(f.getPath().toLowerCase(Locale.getDefault())))
								lio.setInclude(true);

							if(isThisExceptionFile(f.getPath()))
								lio.setException(true);

							files.add(lio);
						}
						else
						{
							ListItemObject lio = new ListItemObject();
							lio.setType(ListItemObject.TYPE_FOLDER);

							lio.setIcon(getResources().getDrawable(
							R.drawable.icon_default_folder));
							lio.setPath(f.getPath());
							lio.setName(f.getName());
							lio.setLastModDate(f.lastModified());

							try
							{
								if(!f.getPath().equalsIgnoreCase(
								f.getCanonicalPath()))
								{
									lio.setLink(true);
									lio.setLinkPath(f.getCanonicalPath());
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}

							if(INCLUDES.contains(f.getPath().toLowerCase(Locale.getDefault())))
								lio.setInclude(true);

							if(isThisExceptionFolder(f.getPath()))
								lio.setException(true);

							folders.add(lio);
						}
					}

					// Folders come first, then files, which are left out only in PICK_FOLDER mode.
					loaded.addAll(folders);

					if(ACTION == null || ACTION != null
					&& !ACTION.equals("ru.garvivan.pro.PICK_FOLDER"))
						loaded.addAll(files);
				}
				else if(!ROOT_MODE)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(
							getApplicationContext(),
							getString(R.string.str243),
							Toast.LENGTH_SHORT).show();
						}
					});
				}
				else
				{
					// Root is requested only when the session is first created, and that result
					// decides this run; afterwards the settings value alone decides.
					if(console_session == null)
					{
						console_session = new ConsoleSession(getApplicationContext());
						ROOT_MODE =	console_session.startRootMode();
					}

					if(ROOT_MODE)
					{
						// Single quotes inside the path are escaped for the shell
						String cmd = "ls -a -l '" + root.getPath().replace("'", "'\\''") + "'\n";
						// A shell error is shown as a toast; an empty output leaves the list
						// empty.
						final ConsoleSessionResult csr = console_session.exec(cmd);
						if(!csr.isError())
						{
							if(csr.getMessage().length() > 0)
							{
								String message = csr.getMessage();

								// Each output line becomes one parsed entry; entries whose getPath
								// is null are dropped in parseConsoleOutput.
								ArrayList<ConsoleFileInfo> objects = parseConsoleOutput(message, root.getPath());

								ArrayList<ListItemObject> folders = new ArrayList<ListItemObject>();
								ArrayList<ListItemObject> files = new ArrayList<ListItemObject>();
								for(int i = 0; i<objects.size(); i++)
								{
									ConsoleFileInfo cfi = objects.get(i);

									// Whatever isFile rejects is listed as a folder, so a click on
									// it opens it.
									if(cfi.isFile())
									{
										ListItemObject lio = new ListItemObject();
										lio.setType(ListItemObject.TYPE_FILE);

										lio.setIcon(getResources().getDrawable(
										R.drawable.icon_default_file));
										lio.setPath(cfi.getPath());
										lio.setName(cfi.getName());
										lio.setSize(cfi.getSize());
										lio.setLastModDate(cfi.getDateTime());
										lio.setLink(cfi.isLink());
										lio.setLinkPath(cfi.getLinkPath());

										if(INCLUDES.contains(cfi.getPath().toLowerCase(Locale.getDefault())))
											lio.setInclude(true);

										if(isThisExceptionFile(cfi.getPath()))
											lio.setException(true);

										files.add(lio);
									}
									else
									{
										ListItemObject lio = new ListItemObject();
										lio.setType(ListItemObject.TYPE_FOLDER);

										lio.setIcon(getResources().getDrawable(
										R.drawable.icon_default_folder));
										lio.setPath(cfi.getPath());
										lio.setName(cfi.getName());
										lio.setLastModDate(cfi.getDateTime());
										lio.setLink(cfi.isLink());
										lio.setLinkPath(cfi.getLinkPath());

										if(INCLUDES.contains(cfi.getPath().toLowerCase(Locale.getDefault())))
											lio.setInclude(true);

										if(isThisExceptionFolder(cfi.getPath()))
											lio.setException(true);

										folders.add(lio);
									}
								}

								loaded.addAll(folders);

								if(ACTION == null || ACTION != null
								&& !ACTION.equals("ru.garvivan.pro.PICK_FOLDER"))
									loaded.addAll(files);
							}
						}
						else
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(
									getApplicationContext(),
									csr.getErrorMessage(),
									Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					else
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(
								getApplicationContext(),
								getString(R.string.str244),
								Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}

			return 0;
		}

		/**
		 * Marks the task as running and shows the wait view before the background work starts.
		 */
		@Override
		protected void onPreExecute()
		{
			ALIVE = true;
			vWaitView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Runs on the UI thread: publishes loaded as items, binds a new adapter and restores
			// the scroll position. Folder titles were already posted from the worker, so only the
			// device-list title is set here.
			ALIVE = false;

			items = loaded;
			dvadapter = new DataViewAdapter(getApplicationContext());
			SCP_SCFILEMANAGERACTIVITY_LIST.setAdapter(dvadapter);

			SCP_SCFILEMANAGERACTIVITY_LIST.setSelection(TOP_VISIBLE_ITEM);

			if(FLAG_VIEW == FLAG_VIEW_DEVICE)
			{
				SCP_SCFILEMANAGERACTIVITY_TITLE_ICON.setImageResource(R.drawable.scfilemanager_title_icon);
				SCP_SCFILEMANAGERACTIVITY_TITLE_TEXT.setText(getString(R.string.str245));

				SCP_SCFILEMANAGERACTIVITY_SUBTITLE_TEXT.setVisibility(View.GONE);
			}

			vWaitView.setVisibility(View.INVISIBLE);
		}

		/**
		 * Splits the output into lines and parses each against parent; the local items array here
		 * hides the activity's items field.
		 */
		private ArrayList<ConsoleFileInfo> parseConsoleOutput(String CONSOLE_OUTPUT,
		String parent)
		{
			ArrayList<ConsoleFileInfo> list = new ArrayList<ConsoleFileInfo>();

			String[] items = CONSOLE_OUTPUT.split("\n");

			if(items != null && items.length > 0)
			{
				for(int j = 0; j<items.length; j++)
				{
					ConsoleFileInfo cfi = parseString(parent, items[j]);
					if(cfi.getPath() != null)
						list.add(cfi);
				}

				return list;
			}

			return list;
		}

		// Parses one line of "ls -a -l" output
		private ConsoleFileInfo parseString(String parent, String str)
		{

			// Starts as an empty entry, returned unchanged when input is missing or a line cannot
			// be parsed.
			ConsoleFileInfo cfi = new ConsoleFileInfo();

			if(parent == null || parent.length() <= 0 || str == null)
				return cfi;

			final int length = str.length();
			String line;
			try
			{
				if(length > 0)
				{
					// Runs of spaces are collapsed so fields split cleanly. For "drwxr-xr-x root
					// root D T cache", with T an hh:mm time, the fields are permissions, owner,
					// group, D, T and name: INDEX_TIME is 4, the date is field 3 and the name is
					// field 5.
					line = str.trim().replaceAll(" +", " ");

					// First permission character: d gives a folder, l a link, - a file; any other
					// leaves the type unset.
					final String TYPE = line.substring(0, 1);

					if(TYPE.equals("d"))
						cfi.setType(ConsoleFileInfo.TYPE_FOLDER);
					else if(TYPE.equals("l"))
						cfi.setType(ConsoleFileInfo.TYPE_LINK);
					else if(TYPE.equals("-"))
						cfi.setType(ConsoleFileInfo.TYPE_FILE);

					final String[] items = line.split(" ");
					if(items != null && items.length >= 5)
					{
						final String OWNER = items[1];
						cfi.setOwner(OWNER);
						final String OWNER_GROUP = items[2];
						cfi.setOwnerGroup(OWNER_GROUP);

						int INDEX_TIME = -1;
						int INDEX_LINK_ARROW = -1;

						// Each index keeps the last matching field, and a field that contains a
						// colon is never taken as the arrow.
						for(int i = 0; i<items.length; i++)
						{
							final String item = items[i];
							if(item.contains(":"))
								INDEX_TIME = i;
							else if(item.contains("->"))
								INDEX_LINK_ARROW = i;
						}

						if(INDEX_TIME > 0)
						{

							// Date and time fields are parsed as yyyy-MM-dd HH:mm. A
							// ParseException is caught at the end, and the entry keeps no name or
							// parent.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							long DATETIME = sdf.parse(
							items[INDEX_TIME - 1]
							+ " "
							+ items[INDEX_TIME]).getTime();
							cfi.setDateTime(DATETIME);

							if(TYPE.equals("-"))
							{
								try
								{
									// For regular files, the size is the field two places before
									// the time; a non-numeric value leaves the size unset.
									long SIZE = Long.valueOf(items[INDEX_TIME - 2]);
									cfi.setSize(SIZE);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}

							// For links, the name is the fields between the time and "->", and the
							// target is the fields after it, each rejoined with single spaces.
							if(INDEX_LINK_ARROW > 0)
							{
								String name = "";
								for(int i = INDEX_TIME + 1; i<INDEX_LINK_ARROW; i++)
									name += " " + items[i];
								name = name.trim();

								String linkname = "";
								for(int i = INDEX_LINK_ARROW + 1; i<items.length; i++)
									linkname += " " + items[i];
								linkname = linkname.trim();

								cfi.setParent(parent);
								cfi.setName(name);
								cfi.setLinkPath(linkname);
							}
							else
							{
								String name = "";
								for(int i = INDEX_TIME + 1; i<items.length; i++)
									name += " " + items[i];
								name = name.trim();
								// "." and ".." are discarded by returning a fresh empty entry.
								if(name.equals(".") || name.equals(".."))
									return new ConsoleFileInfo();

								cfi.setParent(parent);
								cfi.setName(name);
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return cfi;
		}

	}

	/**
	 * Row model shared by device rows (name, icon, total and available sizes) and folder rows
	 * (path, size, date, link, include and exception markers). TYPE holds one of the three
	 * constants, or -1 until set.
	 */
	class ListItemObject
	{
		public static final int TYPE_ROOT = 0;
		public static final int TYPE_FILE = 1;
		public static final int TYPE_FOLDER = 2;

		public int TYPE = -1;

		public Drawable ICON = null;
		public String NAME = null;
		public long SIZE_TOTAL = 0;
		public long SIZE_AVAILABLE = 0;

		public String PATH = null;
		public long SIZE = 0;
		public long LAST_MOD = 0;
		public boolean IS_LINK = false;
		public String LINK_PATH = null;
		public boolean IS_INCLUDE = false;
		public boolean IS_EXCEPTION = false;

		public ListItemObject()
		{

		}

		public void setType(int _value)
		{
			TYPE = _value;
		}

		public int getType()
		{
			return TYPE;
		}

		public boolean isRoot()
		{
			return TYPE == TYPE_ROOT;
		}

		public boolean isFile()
		{
			return TYPE == TYPE_FILE;
		}

		public boolean isFolder()
		{
			return TYPE == TYPE_FOLDER;
		}

		public void setName(String _value)
		{
			NAME = _value;
		}

		public String getName()
		{
			return NAME;
		}

		public void setIcon(Drawable _value)
		{
			ICON = _value;
		}

		public Drawable getIcon()
		{
			return ICON;
		}

		public void setTotalSize(long _value)
		{
			SIZE_TOTAL = _value;
		}

		public long getTotalSize()
		{
			return SIZE_TOTAL;
		}

		public void setAvailableSize(long _value)
		{
			SIZE_AVAILABLE = _value;
		}

		public long getAvailableSize()
		{
			return SIZE_AVAILABLE;
		}

		public void setPath(String _value)
		{
			PATH = _value;
		}

		public String getPath()
		{
			return PATH;
		}

		public void setSize(long _value)
		{
			SIZE = _value;
		}

		public long getSize()
		{
			return SIZE;
		}

		public void setLastModDate(long _value)
		{
			LAST_MOD = _value;
		}

		public long getLastModDate()
		{
			return LAST_MOD;
		}

		public void setLink(boolean _value)
		{
			IS_LINK = _value;
		}

		public boolean isLink()
		{
			return IS_LINK;
		}

		public void setLinkPath(String _value)
		{
			LINK_PATH = _value;
		}

		public String getLinkPath()
		{
			return LINK_PATH;
		}

		public void setInclude(boolean _value)
		{
			IS_INCLUDE = _value;
		}

		public boolean isInclude()
		{
			return IS_INCLUDE;
		}

		public void setException(boolean _value)
		{
			IS_EXCEPTION = _value;
		}

		public boolean isException()
		{
			return IS_EXCEPTION;
		}

	}

	/**
	 * One history entry: a folder path plus the first visible grid position to restore when
	 * returning to it.
	 */
	class StackBackItem
	{
		private String stack_path = null;
		private int top_index = 0;

		public StackBackItem()
		{

		}

		public void setPath(String path)
		{
			stack_path = path;
		}

		public String getPath()
		{
			return stack_path;
		}

		public void setTopVisibleItem(int index)
		{
			top_index = index;
		}

		public int getTopVisibleItem()
		{
			return top_index;
		}
	}
}
