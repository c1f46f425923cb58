/*
 * Moves files and folders from external storage into a hidden recycle folder, records each move in
 * a database through RecycleDBUtil, and later lists, sizes, permanently deletes or restores what
 * that folder holds. Each move copies first, writes the database record only after the copy is
 * seen in place, then deletes the source unless delete emulation is on. When plain java.io reads
 * or writes are refused, it runs shell commands through a ConsoleSession if root mode is set.
 * Restore takes two steps: addItemToRestore collects recycle paths, then restoreItems looks up
 * each item's original path in the database and copies it back, updating counters that the getters
 * expose while isAlive reports true.
 */
package ru.garvivan.pro.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import ru.garvivan.pro.lib.SCPlib.Logger;

public class RecycleUtil {
	
	//const
	public static final String RECYCLE_FOLDER_NAME=".$RECYCLE.BIN";
	
	//globals
	private Context context;
	/**
	 * Built from the same path that getRecyclePath returns; the other methods call getRecyclePath
	 * rather than reading this field.
	 */
	private File RECYCLE_FOLDER;
	/**
	 * Either passed in through setRootMode(boolean, ConsoleSession) or created on demand by open
	 * or restoreItems; each root fallback calls exec on it, so it must be set whenever ROOT_MODE
	 * is true.
	 */
	private ConsoleSession console_session;
	
	/**
	 * Checked before a recursive root removal of a folder whose plain deletion failed; the folder
	 * path is lowercased with the default locale before the check.
	 */
	private ForbiddenFolders forbidden_folders;
	
	/**
	 * When true, shell commands are used wherever plain file access is refused; open and
	 * restoreItems turn it back to false if the session does not report root.
	 */
	private boolean ROOT_MODE;
	/**
	 * When true, removeToRecycle copies the item and writes its record but leaves the source in
	 * place.
	 */
	private boolean DEVELOP_DELETE_EMULATION;
	/**
	 * Static, so one setting covers every instance; the constructor sets it to false again, which
	 * turns logging off for instances created earlier as well.
	 */
	private static boolean DO_LOG;
	
	/**
	 * These three totals are filled only by calculateInfo and its recursive helper, which add into
	 * them.
	 */
	private int COUNT_FILES;
	private int COUNT_FOLDERS;
	private long SIZE;
	/**
	 * Shared failure flag: callers set it to false before a copy, copyFileSimple and copyFolder
	 * set it to true on failure, and nothing sets it back in between, so one failed file marks the
	 * whole batch.
	 */
	private boolean COPY_ERROR;
	
	//restore
	private ArrayList<String> PATHS_TO_RESTORE;
	/**
	 * Filled by initItemsInfoBeforeRestore, which appends to it without clearing it first.
	 */
	private ArrayList<RecycleItemInfo> ITEMS_TO_RESTORE;
	
	/**
	 * Source files that restore could not copy; restoreItem compares its size before and after a
	 * copy to decide whether to delete the recycle copy, and cleareItemsToRestoreList leaves it
	 * untouched.
	 */
	private ArrayList<GarviVanItemInfo> bad_items;
	
	private boolean ERROR;
	private final int ERROR_UNKNOWN=0;
	private int ERROR_TYPE;
	
	//max values
	private long SIZE_TO_RESTORE;
	/**
	 * Counted in bytes, chunk by chunk, during restore.
	 */
	private long RESTORED_SIZE;
	/**
	 * Units are one per restored file item, or the number of nested files plus folders for a
	 * folder item.
	 */
	private int MAX_PROGRESS;
	private int CURRENT_PROGRESS;
	/**
	 * Counts only units that were actually copied or created, whereas CURRENT_PROGRESS counts
	 * every unit handled.
	 */
	private int RESTORED_GOOD_PROGRESS;
	
	private String CURRENT_ITEM_PATH;
	private String CURRENT_ACTION;
	/**
	 * Starts as true, so isAlive reports true before any restore has run; restoreItems sets it to
	 * false when it finishes.
	 */
	private boolean ALIVE;
	/**
	 * Set only by stopRestore and never reset, so once set, every later restoreItems call returns
	 * at once.
	 */
	private boolean CANCELED;
	
	/**
	 * Creates the recycle folder and its .nomedia marker if they are missing; a failed mkdirs is
	 * ignored and a failed createNewFile is only printed.
	 */
	public RecycleUtil(Context _context) {
		
		RECYCLE_FOLDER=new File(Environment.getExternalStorageDirectory().getPath()+File.separator+RECYCLE_FOLDER_NAME);
		if(!RECYCLE_FOLDER.exists()) {
			RECYCLE_FOLDER.mkdirs();
		}	
		
		//all items in RECYCLE_FOLDER must be hidden for android media collector
		File nomedia=new File(RECYCLE_FOLDER.getPath()+File.separator+".nomedia");
		if(!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		context=_context;
		
		ROOT_MODE=false;
		DEVELOP_DELETE_EMULATION=false;
		
		forbidden_folders=new ForbiddenFolders();
		
		SIZE=0;
		COUNT_FILES=0;
		COUNT_FOLDERS=0;
		
		PATHS_TO_RESTORE=new ArrayList<String>();
		ITEMS_TO_RESTORE=new ArrayList<RecycleItemInfo>();
		
		bad_items=new ArrayList<GarviVanItemInfo>();
		
		ROOT_MODE=false;
		ERROR_TYPE=ERROR_UNKNOWN;
		SIZE_TO_RESTORE=0;
		RESTORED_SIZE=0;
		MAX_PROGRESS=0;
		CURRENT_PROGRESS=0;
		RESTORED_GOOD_PROGRESS=0;
		CURRENT_ITEM_PATH=null;
		CURRENT_ACTION=null;
		ALIVE=true;
		CANCELED=false;
		
		DO_LOG=false;
	}

	/**
	 * Writes the shared static flag, so the setting reaches all instances.
	 */
	public void setDoLog(boolean _value) {
		DO_LOG=_value;
	}
	
	public void setEmulationDelete(boolean _value) {
		DEVELOP_DELETE_EMULATION=_value;
	}
	
	/**
	 * Does nothing unless root mode is already requested; it then starts a session if none is held
	 * and keeps root mode only while that session reports root, so once downgraded to false a
	 * later call will not retry.
	 */
	public void open() {
		if(ROOT_MODE) {
			if(console_session==null) {
				//create new
				console_session=new ConsoleSession(context);
				console_session.startRootMode();
			}		
			if(console_session.isRotedNow()) {
				//root
				ROOT_MODE=true;
			} else {
				//not root
				ROOT_MODE=false;
			}
		}
	}
	
	public void close() {
		
	}
	
	/**
	 * With a null session and a true value, the session is created later by open or restoreItems.
	 */
	public void setRootMode(boolean _value,ConsoleSession cs) {
		ROOT_MODE=_value;
		console_session=cs;
	}
	
	/**
	 * Static and rebuilt on each call from the external storage root plus the recycle folder name.
	 */
	public static String getRecyclePath() {
		return (Environment.getExternalStorageDirectory().getPath()+File.separator+RECYCLE_FOLDER_NAME);
	}
	
	//wraps a path in single quotes for the root shell
	private static String shellQuote(String _value) {
		return "'"+_value.replace("'","'\\''")+"'";
	}
	
	//###########################################################################
	//<                          R E M O V E   A R E A                          >
	//###########################################################################
	
	public void addDBRecord(RecycleDBItem _ri) {
		// Opens a new database helper for each record and closes it straight after the insert.
		RecycleDBUtil rdb=new RecycleDBUtil(context);
		rdb.insertItem(_ri);
		rdb.close();
	}
	
	/**
	 * moves a file or a folder to the recycle folder
	 * @param path - path to item for delete
	 * @param info - small info that contain in DB record
	 */
	public void removeToRecycle(String path,String info,Bitmap icon) {
		// Items land directly in the recycle root under their own name, so two items with the same
		// name from different folders collide and the loop below picks a free name.
		File file=new File(path);
		if(file.exists()) {
			if(file.isFile()) {
				
				if(DO_LOG) {
					Logger.log(getClass().getSimpleName(), "[корзина]: объект - файл "+path);
				}
				
				File target=new File(getRecyclePath()+File.separator+file.getName());
				if(target.exists()) {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: создание нового имени");
					}
					
					while(target.exists()) {
						// Each pass renames from the last tried name, e.g. a.txt, then a_(2).txt,
						// then a_(3).txt, until no file of that name exists.
						target=new File(target.getParent()+File.separator+getNewNameOfFile(target.getName()));
					}
					
				}
				
				RecycleDBItem ri=new RecycleDBItem();
				// Type 1 marks a file and type 2 a folder, matching the values used by
				// getItemsInRecycle and getRecycleItemInfo.
				ri.setType(1);
				ri.setName(target.getName());
				ri.setOriginalName(file.getName());
				ri.setPath(target.getPath());
				ri.setOriginalPath(file.getPath());
				ri.setSize(file.length());
				if(info!=null) {
					ri.setInfo(info);
				}
				ri.setDateDelete(Calendar.getInstance().getTimeInMillis());
				ri.setDateLastMod(file.lastModified());
				if(icon!=null) {
					ri.setIcon(icon);
				}
			
				boolean COPY_DONE=false;
				if(DO_LOG) {
					Logger.log(getClass().getSimpleName(), "[корзина]: start copy");
				}
				// Readable files are copied with Java streams; only unreadable ones go through the
				// root shell, and without root the copy is skipped.
				if(file.canRead()) {
					COPY_ERROR=false;
					copyFileSimple(file.getPath(), target.getPath());
					COPY_DONE=!COPY_ERROR;
					if(!COPY_DONE) {
						// A failed stream copy may leave a partial file, which is removed so it is
						// not counted as a recycled item.
						target.delete();
					}
					if(DO_LOG && COPY_DONE) {
						Logger.log(getClass().getSimpleName(), "[корзина]: copy - OK");
					}
				} else {
					if(ROOT_MODE) {
						if(DO_LOG) {
							Logger.log(getClass().getSimpleName(), "[корзина]: copy - wait root...");
						}
						ConsoleSessionResult csr=console_session.exec("cp "+shellQuote(file.getPath())+" "+shellQuote(target.getPath()));
						if(!csr.isError()) {
							// The root copy counts as done only when the session reports no error,
							// reports the result as done and the target file now exists.
							if(csr.isResultDone() && target.exists()) {
								COPY_DONE=true;
							} else {
								if(DO_LOG) {
									Logger.log(getClass().getSimpleName(), "[корзина]: copy - NO or target not exist");
								}
							}
						} else {
							if(DO_LOG) {
								Logger.log(getClass().getSimpleName(), "[корзина]: copy - error - "+csr.getErrorMessage());
							}
						}
					} else {
						if(DO_LOG) {
							Logger.log(getClass().getSimpleName(), "[корзина]: copy - can't read");
						}
					}
				}
				
				// The database record is written only after a confirmed copy, so a record always
				// points at a recycle copy that existed at that moment.
				if(COPY_DONE) {
					addDBRecord(ri);
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: copy - DB record added!");
					}
					if(!DEVELOP_DELETE_EMULATION) {
						// A writable source is deleted with File.delete; otherwise the root rm is
						// tried when a session exists.
						if(file.canWrite()) {
							if(file.delete()) {
								if(DO_LOG) {
									Logger.log(getClass().getSimpleName(), "[корзина]: delete - OK!");
								}
							} else {
								if(DO_LOG) {
									Logger.log(getClass().getSimpleName(), "[корзина]: delete - NO!");
								}
							}
						} else {
							if(ROOT_MODE && console_session!=null) {
								if(DO_LOG) {
									Logger.log(getClass().getSimpleName(), "[корзина]: delete - wait root...");
								}
								console_session.exec("rm "+shellQuote(file.getPath()));
								if(DO_LOG) {
									Logger.log(getClass().getSimpleName(), "[корзина]: delete - OK!");
								}
							} else {
								if(DO_LOG) {
									Logger.log(getClass().getSimpleName(), "[корзина]: delete - can't write");
								}
							}
						}
					}
				} else {
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: copy - DB record nor added");
					}
				}
			} else {
				
				if(DO_LOG) {
					Logger.log(getClass().getSimpleName(), "[корзина]: объект - папка "+path);
				}
				
				File target=new File(getRecyclePath()+File.separator+file.getName());
				if(target.exists()) {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: создание нового имени");
					}
					
					while(target.exists()) {
						// Folders are renamed the same way without an extension split, e.g. Photos
						// becomes Photos_(2).
						target=new File(target.getParent()+File.separator+getNewNameOfFolder(target.getName()));
					}
				}
				
				RecycleDBItem ri=new RecycleDBItem();
				ri.setType(2);
				ri.setName(target.getName());
				ri.setOriginalName(file.getName());
				ri.setPath(target.getPath());
				ri.setOriginalPath(file.getPath());
				// Folder records store -1 as size; real folder sizes are summed later by
				// getRecycleItemInfo.
				ri.setSize(-1);
				if(info!=null) {
					ri.setInfo(info);
				}
				ri.setDateDelete(Calendar.getInstance().getTimeInMillis());
				ri.setDateLastMod(file.lastModified());
				if(icon!=null) {
					ri.setIcon(icon);
				}

				boolean COPY_DONE=false;
				if(DO_LOG) {
					Logger.log(getClass().getSimpleName(), "[корзина]: start copy");
				}
				COPY_ERROR=false;
				// copyFolder sets COPY_ERROR when a nested file cannot be copied, but it still
				// creates the target tree.
				copyFolder(file,target);
				// Success here means only that the target folder exists, so a partial copy still
				// gets a record; the source is deleted only if no file failed.
				if(target.exists()) {
					COPY_DONE=true;
				}
				
				if(COPY_DONE) {
					addDBRecord(ri);
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: copy - DB record added");
					}
					if(!DEVELOP_DELETE_EMULATION && !COPY_ERROR) {
						if(DO_LOG) {
							Logger.log(getClass().getSimpleName(), "[корзина]: start delete");
						}
						removeFolder(file);
					}
				} else {
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: copy - NO");
					}
				}
			}
		} else {
			if(DO_LOG) {
				Logger.log(getClass().getSimpleName(), "[корзина]: не существует - "+path);
			}
		}
	}
	
	/**
	 * THIS method for FOLDER only
	 * @param parent - path to folder for delete
	 * @param inc_files - files that are in this folder
	 * @param inc_folders - folders that are in this folder
	 * @param info - small info that contain in DB record
	 */
	public void removeToRecycle(String parent,ArrayList<GarviVanItemInfo> inc_files, ArrayList<GarviVanItemInfo> inc_folders, String info, Bitmap icon) {
		// The lists must hold items inside parent; each destination is built by replacing the text
		// of parent with the recycle path, e.g. /sdcard/Docs/a/b.txt with target
		// /sdcard/.$RECYCLE.BIN/Docs_(2) becomes /sdcard/.$RECYCLE.BIN/Docs_(2)/a/b.txt. Every
		// occurrence of that text in the path is replaced.
		File file=new File(parent);
		if(file.exists()) {
			if(file.isDirectory()) {
				
				
				if(DO_LOG) {
					Logger.log(getClass().getSimpleName(), "[корзина]: объекта - папка -"+parent);
				}
				
				File target=new File(getRecyclePath()+File.separator+file.getName());
				if(target.exists()) {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: создание нового имени");
					}
					
					while(target.exists()) {
						target=new File(target.getParent()+File.separator+getNewNameOfFolder(target.getName()));
					}
				}
				
				RecycleDBItem ri=new RecycleDBItem();
				ri.setType(2);
				ri.setName(target.getName());
				ri.setOriginalName(file.getName());
				ri.setPath(target.getPath());
				ri.setOriginalPath(file.getPath());
				ri.setSize(-1);
				if(info!=null) {
					ri.setInfo(info);
				}
				ri.setDateDelete(Calendar.getInstance().getTimeInMillis());
				ri.setDateLastMod(file.lastModified());
				if(icon!=null) {
					ri.setIcon(icon);
				}
				
				// The name loop above ensures the target does not exist yet, so a false result
				// means the recycle folder could not be written.
				boolean RESULT=target.mkdirs();
				if(RESULT) {
					COPY_ERROR=false;
					
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: copy start");
					}
					
					// All listed folders are created before any file so each file copy finds its
					// parent directory.
					for(int i=0;i<inc_folders.size();i++) {
						GarviVanItemInfo sii=inc_folders.get(i);
						File f=new File(sii.getPath().replace(parent,target.getPath()));
						f.mkdirs();
					}
					
					for(int i=0;i<inc_files.size();i++) {
						GarviVanItemInfo sii=inc_files.get(i);
						File f=new File(sii.getPath().replace(parent,target.getPath()));
						if(DO_LOG) {
							Logger.log(getClass().getSimpleName(), "[корзина]: copy "+f.getPath());
						}
						
						if((new File(sii.getPath())).canRead()) {
							if(DO_LOG) {
								Logger.log(getClass().getSimpleName(), "[корзина]: copy simple");
							}
							copyFileSimple(sii.getPath(), f.getPath());	
						} else {
							if(ROOT_MODE) {
								if(DO_LOG) {
									Logger.log(getClass().getSimpleName(), "[корзина]: copy - wait root...");
								}
								console_session.exec("cp "+shellQuote(sii.getPath())+" "+shellQuote(f.getPath()));
								if(DO_LOG) {
									Logger.log(getClass().getSimpleName(), "[корзина]: copy - OK");
								}
							} else {
								if(DO_LOG) {
									Logger.log(getClass().getSimpleName(), "[корзина]: copy - can't read");
								}
							}
						}
					}
					// The record is written even if some files failed; COPY_ERROR then keeps the
					// source from being deleted below.
					addDBRecord(ri);
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: copy - DB reacord added");
					}
					if(!DEVELOP_DELETE_EMULATION && !COPY_ERROR) {
						// Deletes exactly the listed items instead of scanning the folder again.
						removeFolder(file,inc_files,inc_folders);
					}
				} else {
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: не удалось создать папку в корзине");
					}
				}
			} else {
				if(DO_LOG) {
					Logger.log(getClass().getSimpleName(), "[корзина]: не папка!");
				}
			}
		} else {
			if(DO_LOG) {
				Logger.log(getClass().getSimpleName(), "[корзина]: не существует - "+parent);
			}
		}
	}

	
	/**
	 * Copies in 512-byte chunks; any failure while opening, reading, writing or closing is printed
	 * and reported only through COPY_ERROR, never thrown, and the flag is never cleared here.
	 */
	private void copyFileSimple(String _source,String _target) {
		try {
			FileInputStream fis=new FileInputStream(_source);
			FileOutputStream fos=new FileOutputStream(_target);
			try {
				byte[] buf=new byte[512];
				int i=0;
				while((i=fis.read(buf))!=-1) {
					fos.write(buf,0,i);
				}
			} catch (Exception e) {
				e.printStackTrace();
				COPY_ERROR=true;
			} finally {
				if(fis!=null) {
					fis.close();
				}
				if(fos!=null) {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			COPY_ERROR=true;
		}
	}
	
	
	/**
	 * Recreates the source tree under the target depth-first; an unreadable file is copied through
	 * root cp or, without root, marks COPY_ERROR and is skipped.
	 */
	private void copyFolder(File _source,File _target) {
		
		if(!_target.exists()) {
			_target.mkdirs();
		}
		
		File[] list=_source.listFiles();
		if(list!=null) {
		
			
			for(int i=0;i<list.length;i++) {
				File f=list[i];
				if(f.isFile()) {

					if(f.canRead()) {
						copyFileSimple(f.getPath(),_target.getPath()+File.separator+f.getName());
					} else {
						if(ROOT_MODE) {
							if(DO_LOG) {
								Logger.log(getClass().getSimpleName(), "[корзина]: copy - wait root...");
							}
							console_session.exec("cp "+shellQuote(f.getPath())+" "+shellQuote(_target.getPath()+File.separator+f.getName()));
							if(DO_LOG) {
								Logger.log(getClass().getSimpleName(), "[корзина]: copy - OK");
							}
						} else {
							COPY_ERROR=true;
							if(DO_LOG) {
								Logger.log(getClass().getSimpleName(), "[корзина]: copy - can't read");
							}
						}
					}
					
				} else {
					if(f.isDirectory()) {
						File next=new File(_target.getPath()+File.separator+f.getName());
						copyFolder(f,next);
					}
				}
			}
		} else {
			//list==null - have error. try use root
			if(ROOT_MODE) {
				console_session.exec("cp -r "+shellQuote(_source.getPath())+" "+shellQuote(_target.getPath()));
			}
		}
		
	}
	
	/**
	 * Deletes the listed files first, then the listed folders deepest-first, then the folder
	 * itself, because File.delete removes a directory only when it is empty.
	 */
	private void removeFolder(File folder,ArrayList<GarviVanItemInfo> inc_files,ArrayList<GarviVanItemInfo> inc_folders) {
		
		//FILES
		for(int i=0;i<inc_files.size();i++) {
			GarviVanItemInfo sii=inc_files.get(i);
			File f=new File(sii.getPath());
			
			if(DO_LOG) {
				Logger.log(getClass().getSimpleName(), "[корзина][файл]: "+f.getPath());
			}
			
			if(f.canWrite()) {
				if(f.delete()) {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][файл]: OK");
					}
					
				} else {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][файл]: NO");
					}

				}
			} else {
				if(ROOT_MODE) {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][файл]: wait root...");
					}
					
					console_session.exec("rm "+shellQuote(f.getPath()));
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][файл]: OK");
					}
					
				} else {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][файл]: can't write");
					}
				}
			}
		}
		//FOLDERS
		ArrayList<String> list_of_inc_folders=new ArrayList<String>();
		for(int i=0;i<inc_folders.size();i++) {
			list_of_inc_folders.add(inc_folders.get(i).getPath());
		}
		// In reverse lexicographic order a child such as /x/a/b comes before its parent /x/a,
		// because a path sorts after any prefix of it.
		Collections.sort(list_of_inc_folders, Collections.reverseOrder());
		
		if(list_of_inc_folders.size()!=0) {
			// If the first entry is now shorter than the last, the list is sorted ascending
			// instead, e.g. /x/b and /x/a/c become /x/a/c then /x/b.
			if(list_of_inc_folders.get(0).length()<list_of_inc_folders.get(list_of_inc_folders.size()-1).length()) {
				Collections.sort(list_of_inc_folders);
			}
		}
		
		for(int i=0;i<list_of_inc_folders.size();i++) {
			File f=new File(list_of_inc_folders.get(i));
			
			if(DO_LOG) {
				Logger.log(getClass().getSimpleName(), "[корзина][папка]: "+f.getPath());
			}
			
			if(f.canWrite()) {
				if(f.delete()) {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][папка]: OK");
					}
					
				} else {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][папка]: NO");
					} 
				}
			} else {
				if(ROOT_MODE) {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][папка]: wait root...");
					}
					// With root, a folder that refuses plain deletion is removed recursively
					// together with anything left inside it.
					console_session.exec("rm -r "+shellQuote(f.getPath()));
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][папка]: OK");
					}
					
				} else {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][папка]: can't write");
					}
				}
			}
		}
		//IN THIS MOMENT INSIDE FOLDER CAN`T HAVE ANY ITEM
		if(folder.canWrite()) {
			if(folder.delete()) {
				
				if(DO_LOG) {
					Logger.log(getClass().getSimpleName(), "[корзина]: OK");
				}
				
			} else {
				
				if(DO_LOG) {
					Logger.log(getClass().getSimpleName(), "[корзина]: NO");
				}
				
			}
		} else {
			if(ROOT_MODE) {
				// The recursive root removal is skipped when forbidden_folders reports the
				// lowercased path, so such a folder is left in place.
				if(!forbidden_folders.isBadParentFolder(folder.getPath().toLowerCase(Locale.getDefault()))) {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][папка]: wait root...");
					}
					
					console_session.exec("rm -r "+shellQuote(folder.getPath()));
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][папка]: OK");
					}
					
				}
			} else {
				if(DO_LOG) {
					Logger.log(getClass().getSimpleName(), "[корзина]: can't delete");
				}
			}
		}
	}
	
	/**
	 * Walks the folder depth-first, deleting each file and recursing into each subfolder before
	 * deleting the folder itself.
	 */
	private void removeFolder(File folder) {
		
		File[] list=folder.listFiles();
		if(list!=null) {
			
			for(int i=0;i<list.length;i++) {
				File f=list[i];
				if(f.isFile()) {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][файл]: "+f.getPath());
					}
					
					if(f.canWrite()) {
						if(f.delete()) {
							
							if(DO_LOG) {
								Logger.log(getClass().getSimpleName(), "[корзина][файл]: OK");
							}
							
						} else {
							
							if(DO_LOG) {
								Logger.log(getClass().getSimpleName(), "[корзина][файл]: NO");
							}
						}
					} else {
						if(ROOT_MODE) {
							
							if(DO_LOG) {
								Logger.log(getClass().getSimpleName(), "[корзина][файл]: wait root...");
							}
							
							console_session.exec("rm -r "+shellQuote(f.getPath()));
							
							if(DO_LOG) {
								Logger.log(getClass().getSimpleName(), "[корзина][файл]: OK");
							}
							
						} else {
							
							if(DO_LOG) {
								Logger.log(getClass().getSimpleName(), "[корзина][файл]: can't write");
							}
						}
					}
				} else {
					if(f.isDirectory()) {
						
						if(DO_LOG) {
							Logger.log(getClass().getSimpleName(), "[корзина][папка]: "+f.getPath());
						}
						
						removeFolder(f);
					}
				}
			}
	
			// Runs after all children were handled, so the folder is empty unless some child could
			// not be deleted.
			boolean DEL=folder.delete();
			if(!DEL) {
				if(ROOT_MODE) {
					if(!forbidden_folders.isBadParentFolder(folder.getPath().toLowerCase(Locale.getDefault()))) {
						
						if(DO_LOG) {
							Logger.log(getClass().getSimpleName(), "[корзина][папка]: wait root...");
						}
						
						console_session.exec("rm -r "+shellQuote(folder.getPath()));
						
						if(DO_LOG) {
							Logger.log(getClass().getSimpleName(), "[корзина][папка]: OK");
						}
						
					}
				} else {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина][папка]: NO");
					}
				}
			}
			
			
			if(DO_LOG) {
				Logger.log(getClass().getSimpleName(), "[корзина][папка]: OK");
			}
			
		} else {
			
			//list==null = have error - use root
			if(ROOT_MODE) {
				if(!forbidden_folders.isBadParentFolder(folder.getPath().toLowerCase(Locale.getDefault()))) {
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: delete - wait root...");
					}
					
					console_session.exec("rm -r "+shellQuote(folder.getPath()));
					
					if(DO_LOG) {
						Logger.log(getClass().getSimpleName(), "[корзина]: delete - OK");
					}
					
				}
			} else {
				
				if(DO_LOG) {
					Logger.log(getClass().getSimpleName(), "[корзина]: delete - list is null");
				}
				
			}
		}
	}
	
	//###########################################################################
	//<                  I N F O   A N D   R E S T O R E   A R E A              >
	//###########################################################################
	
	private String getNewNameOfFile(String name) {
		// The extension starts at the first dot, so a.tar.gz splits into a and .tar.gz and becomes
		// a_(2).tar.gz; a name with no dot gets no extension.
		String str=name;
		String ex=""; //extension
		if(name.contains(".")) {
			str=name.substring(0,name.indexOf("."));
			ex=name.substring(name.indexOf("."));
		}
		try {
			String endstr=str.substring(str.length()-1,str.length());
			if(endstr.equals(")")) {
				
				// Only one character between the parentheses is read, so x_(2) becomes x_(3) and
				// x_(9) becomes x_(10), while x_(10) is treated as plain text and becomes
				// x_(10)_(2).
				endstr=str.substring(str.length()-3,str.length()-2);
				if(endstr.equals("(")) {
					endstr=str.substring(0,str.length()-3);
					
					int index=Integer.valueOf(str.substring(str.length()-2,str.length()-1));
					str=endstr+"("+Integer.toString(index+1)+")"+ex;
					
				} else {
					str+="_(2)"+ex;
				}
				
			} else {
				str+="_(2)"+ex;
			}
		} catch (Exception e) {
			// An empty base, e.g. .nomedia with nothing before the dot, makes substring throw, and
			// the fallback gives _(2).nomedia.
			str+="_(2)"+ex;
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Same counter scheme as for files but over the whole name, e.g. Photos, Photos_(2),
	 * Photos_(3); an empty name throws and falls back to _(2).
	 */
	private String getNewNameOfFolder(String name) {
		String str="";
		try {
			String endstr=name.substring(name.length()-1,name.length());
			if(endstr.equals(")")) {
				endstr=name.substring(name.length()-3,name.length()-2);
				if(endstr.equals("(")) {
					endstr=name.substring(0,name.length()-3);
					int index=Integer.valueOf(name.substring(name.length()-2,name.length()-1));
					str=endstr+"("+Integer.toString(index+1)+")";
				} else {
					str=name+"_(2)";
				}
			} else {
				str=name+"_(2)";
			}
		} catch (Exception e) {
			str=name+"_(2)";
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Matches the database file, its journal and the .nomedia marker, lowercasing both sides with
	 * the default locale so the match ignores case.
	 */
	private boolean isThisProtectFile(File file) {
		boolean ANSWER=false;
		
		String name=file.getName().toLowerCase(Locale.getDefault());
		if(name.equals(".$RECYCLE.DB".toLowerCase(Locale.getDefault()))) {
			ANSWER=true;
		} else if(name.equals(".nomedia")) {
			ANSWER=true;
		} else if (name.equals(".$RECYCLE.DB".toLowerCase(Locale.getDefault())+"-journal")) {
			ANSWER=true;
			/*
			sqlite create-journal file when read or edit data from DB
			so we must check - is this file
			*/
		} 
		return ANSWER; 
	}
	
	/**
	 * Protected files are skipped only at the top level; calculateFolderInfo counts every nested
	 * file, and each folder at any depth adds one to COUNT_FOLDERS.
	 */
	public void calculateInfo() {
		SIZE=0;
		COUNT_FILES=0;
		COUNT_FOLDERS=0;
		
		File f=new File(getRecyclePath());
		if(f.exists() && f.isDirectory()) {
			File[] items=f.listFiles();
			if(items!=null) {
				
				for(int i=0;i<items.length;i++) {
					File file=items[i];
					if(file.exists()) {
						if(file.isFile()) {
							//skip if this - db files
							if(!isThisProtectFile(file)) {
								COUNT_FILES++;
								SIZE+=file.length();
							}
						} else {
							COUNT_FOLDERS++;
							calculateFolderInfo(file);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds into the same totals as calculateInfo, so it only makes sense after calculateInfo has
	 * reset them.
	 */
	private void calculateFolderInfo(File folder) {
		if(folder.exists() && folder.isDirectory()) {
			String[] list=folder.list();
			if(list!=null) {
				for(int i=0;i<list.length;i++) {
					File item=new File(folder.getPath()+File.separator+list[i]);
					if(item.exists()) {
						if(item.isFile()) {
							COUNT_FILES++;
							SIZE+=item.length();
						} else {
							COUNT_FOLDERS++;
							calculateFolderInfo(item);
						}
					}
				}
			}
		}
	}
	
	public long getSize() {
		return SIZE;
	}
	
	public int getFilesCount() {
		return COUNT_FILES;
	}
	
	public int getFoldersCount() {
		return COUNT_FOLDERS;
	}
	
	/**
	 * Lists only the top level of the recycle folder in listFiles order; folder entries get no
	 * size, and no database lookup is made.
	 */
	public ArrayList<RecycleItemInfo> getItemsInRecycle() {
		ArrayList<RecycleItemInfo> list=new ArrayList<RecycleItemInfo>();
		File folder=new File(getRecyclePath());
		
		if(folder.exists() && folder.isDirectory()) {
			File[] items=folder.listFiles();
			if(items!=null) {
				for(int i=0;i<items.length;i++) {
					File item=items[i];
					if(item.isFile()) {
						if(!isThisProtectFile(item)) {
							RecycleItemInfo rii=new RecycleItemInfo();
							rii.setType(1);
							rii.setPath(item.getPath());
							rii.setName(item.getName());
							rii.setSize(item.length());
							rii.setLastModifiedDate(item.lastModified());
							list.add(rii);							
						}
					} else {
						RecycleItemInfo rii=new RecycleItemInfo();
						rii.setType(2);
						rii.setPath(item.getPath());
						rii.setName(item.getName());
						rii.setLastModifiedDate(item.lastModified());
						list.add(rii);						
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Static; looks up the database record by the item's name in the recycle folder, which the
	 * rename loops keep unique there, and copies its original path as the restore path. A missing
	 * path returns an info object with no fields set.
	 */
	public static RecycleItemInfo getRecycleItemInfo(Context context,String path) {
		RecycleItemInfo rii=new RecycleItemInfo();
		long RI_SIZE=0;
		
		File f=new File(path);
		if(f.exists()) {
			if(f.isFile()) {
				rii.setType(1);
				rii.setPath(f.getPath());
				rii.setName(f.getName());
				rii.setSize(f.length());
				rii.setLastModifiedDate(f.lastModified());
				RecycleDBUtil rdbu=new RecycleDBUtil(context);
				RecycleDBItem rdbi=rdbu.getItem(f.getName());
				rdbu.close();
				rii.setRestorePath(rdbi.getOriginalPath());
			} else {
				if(f.isDirectory()) {
					rii.setType(2);
					rii.setPath(f.getPath());
					rii.setName(f.getName());
					rii.setLastModifiedDate(f.lastModified());
					RecycleDBUtil rdbu=new RecycleDBUtil(context);
					RecycleDBItem rdbi=rdbu.getItem(f.getName());
					rdbu.close();
					rii.setRestorePath(rdbi.getOriginalPath());
					ArrayList<File> files=new ArrayList<File>();
					ArrayList<File> folders=new ArrayList<File>();
					calculateRDBItemInfo(f,files,folders);
					
					// A folder's size is the sum of the lengths of all its nested files; folders
					// themselves add nothing.
					for(int i=0;i<files.size();i++) {
						RI_SIZE+=files.get(i).length();
					}
					rii.setSize(RI_SIZE);
					
					rii.setFilesList(files);
					rii.setFoldersList(folders);
				}
			}
		}
		return rii;
	}
	
	/**
	 * Pre-order walk: each folder is added before its contents, so in the folders list parents
	 * come before children.
	 */
	private static void calculateRDBItemInfo(File folder,ArrayList<File> files,ArrayList<File> folders) {
		if(folder.exists() && folder.isDirectory()) {
			String[] list=folder.list();
			for(int i=0;i<list.length;i++) {
				File item=new File(folder.getPath()+File.separator+list[i]);
				if(item.exists()) {
					if(item.isFile()) {
						files.add(item);
					} else {
						folders.add(item);
						//рекурсия
						calculateRDBItemInfo(item,files,folders);
					}
				}
			}
		}
	}
	
	/**
	 * Deletes the item for good and then removes its database record by name.
	 */
	public void removeFromRecycle(String path) {
		File file=new File(path);
		if(file.exists()) {
			if(file.isFile()) {
				//FILE
				file.delete();
				RecycleDBUtil rbd_util=new RecycleDBUtil(context);
				rbd_util.removeItem(file.getName());
				rbd_util.close();
			} else {
				//FOLDER
				ArrayList<File> files=new ArrayList<File>();
				ArrayList<File> folders=new ArrayList<File>();
				calculateRDBItemInfo(file,files,folders);
				for(int i=0;i<files.size();i++) {
					files.get(i).delete();
				}
				// Each pass deletes the folders that are already empty; with [A, A/B] the first
				// pass removes A/B and the second removes A. The loop stops when a pass deletes
				// nothing, so a folder that cannot be deleted cannot loop forever.
				while(folders.size()>0) {
					int LEFT=folders.size();
					for(int i=0;i<folders.size();i++) {
						boolean DEL=folders.get(i).delete();
						if(DEL) {
							folders.remove(i);
							// After remove(i) the next element moves into index i, so i is stepped
							// back to avoid skipping it.
							i--;
						}
					}
					if(folders.size()==LEFT) break;
				}
				file.delete();
				RecycleDBUtil rbd_util=new RecycleDBUtil(context);
				rbd_util.removeItem(file.getName());
				rbd_util.close();
			}
		}
	}
	
	public void clearRecycle() {
		
		File rec=new File(getRecyclePath());
		if(rec.exists() && rec.isDirectory()) {
			
			//db and .nomedia files must be deleted last
			ArrayList<File> priority_files=new ArrayList<File>();
			
			ArrayList<File> delete_items=new ArrayList<File>();
			File[] items=rec.listFiles();
			int i;
			for(i=0;i<items.length;i++) {
				String name=items[i].getName().toLowerCase(Locale.getDefault());
				if(!name.equals(".$RECYCLE.DB".toLowerCase(Locale.getDefault())) && 
					!name.equals(".$RECYCLE.DB".toLowerCase(Locale.getDefault())+"-journal") &&
					!name.equals(".nomedia")) {
					delete_items.add(items[i]);
				} else {
					priority_files.add(items[i]);
				}
			}
			for(i=0;i<delete_items.size();i++) {
				// Each item goes through removeFromRecycle so its database record is removed too,
				// while the database files themselves are still present.
				removeFromRecycle(delete_items.get(i).getPath());
			}
			//delete priority files
			for(i=0;i<priority_files.size();i++) {
				priority_files.get(i).delete();
			}
			
		}
		
	}
	
	/**
	 * can add item to list (file or folder)
	 * @param _path - must be path to file in recycle e.g. getRecyclePath()+File.separator+file.getName()
	 */
	public void addItemToRestore(String _path) {
		if(_path!=null) {
			PATHS_TO_RESTORE.add(_path);
		}
	}
	
	/**
	 * Must be called between restore runs, because initItemsInfoBeforeRestore appends to
	 * ITEMS_TO_RESTORE without clearing it.
	 */
	public void cleareItemsToRestoreList() {
		PATHS_TO_RESTORE.clear();
		ITEMS_TO_RESTORE.clear();
	}
	
	/**
	 * Keeps whatever session is already held, unlike the two-argument overload.
	 */
	public void setRootMode(boolean _value) {
		ROOT_MODE=_value;
	}
	
	/**
	 * Runs on the caller's thread until every item is handled; cancellation is checked only
	 * between items, so a started item always finishes.
	 */
	public void restoreItems() {
		if(!CANCELED) {
			ALIVE=true;
			if(ROOT_MODE) {
				if(console_session==null) {
					//create new
					console_session=new ConsoleSession(context);
					console_session.startRootMode();
				}		
				if(console_session.isRotedNow()) {
					//root
					ROOT_MODE=true;
				} else {
					//not root
					ROOT_MODE=false;
				}			
			}
			
			if(PATHS_TO_RESTORE.size()>0) {
				// Item info and totals are built before any copy so getMaxProgress and getMaxSize
				// are known from the start.
				initItemsInfoBeforeRestore();
				for(int i=0;i<ITEMS_TO_RESTORE.size();i++) {
					if(!CANCELED) {
						RecycleItemInfo rii=ITEMS_TO_RESTORE.get(i);
						//установка текущего действия
						CURRENT_ACTION=rii.getName();
						restoreItem(rii);
					}
				}
			}
			ALIVE=false;
		}
	}
	
	/**
	 * E.g. one file plus a folder holding 3 files and 2 subfolders gives MAX_PROGRESS 1 + 3 + 2 =
	 * 6, and SIZE_TO_RESTORE is the file length plus the 3 files' lengths.
	 */
	private void initItemsInfoBeforeRestore() {
		SIZE_TO_RESTORE=0;
		RESTORED_SIZE=0;
		MAX_PROGRESS=0;
		CURRENT_PROGRESS=0;
		RESTORED_GOOD_PROGRESS=0;
		for(int i=0;i<PATHS_TO_RESTORE.size();i++) {
			RecycleItemInfo rii=getRecycleItemInfo(context,PATHS_TO_RESTORE.get(i));
			ITEMS_TO_RESTORE.add(rii);
			SIZE_TO_RESTORE+=rii.getSize();
			if(rii.isFile()) {
				MAX_PROGRESS++;
			} else {
				MAX_PROGRESS+=rii.getFilesCount()+rii.getFoldersCount();
			}
		}
	}
	
	/**
	 * Chooses between a Java copy and a root copy from the write access at the original location;
	 * any exception is printed and the run goes on with the next item.
	 */
	private void restoreItem(RecycleItemInfo _rii) {
		try {
			String PATH_TO_RESTORE=_rii.getRestorePath();
			if(PATH_TO_RESTORE!=null) {
				File target=new File(PATH_TO_RESTORE);
				// A stored path that is not absolute is replaced by the root directory plus the
				// item's name in the recycle folder.
				if(!target.getPath().startsWith(File.separator)) {
					target=new File(File.separator+_rii.getName());
				}
				CURRENT_ITEM_PATH=target.getPath();
				File parent=new File(target.getParent());
				boolean CAN_COPY_NORMAL=false;
				boolean NEED_TO_CREATE_PARENT_WITH_ROOT=false;
				// An existing target is overwritten when writable; otherwise the parent must be
				// writable, or it is created, and if that also fails the parent is created with
				// root.
				if(target.exists()) {
					if(target.canWrite()) {
						CAN_COPY_NORMAL=true;
					} else {
						CAN_COPY_NORMAL=false;
					}
				} else {
					if(parent.exists()) {
						if(parent.canWrite()) {
							CAN_COPY_NORMAL=true;
						} else {
							CAN_COPY_NORMAL=false;
						}
					} else {
						boolean result=parent.mkdirs();
						if(result) {
							CAN_COPY_NORMAL=true;
						} else {
							NEED_TO_CREATE_PARENT_WITH_ROOT=true;
							CAN_COPY_NORMAL=false;
						}
					}
				}
				
				if(NEED_TO_CREATE_PARENT_WITH_ROOT) {
					//NEED MKDIR PARENT
					if(ROOT_MODE) {
						console_session.exec("mkdir -p "+shellQuote(parent.getPath()));
					}
				}
				
				if(CAN_COPY_NORMAL) {
					if(_rii.isFile()) {
						// The recycle copy is deleted only if this copy added no entry to
						// bad_items; a folder must also now exist as a directory at the target.
						int BAD_COUNT=bad_items.size();
						copyFile(new File(_rii.getPath()),target);
						if(bad_items.size()==BAD_COUNT) removeFromRecycle(_rii.getPath());
						// For files, progress advances here; for folders, copyFolder advances it
						// per nested item.
						CURRENT_PROGRESS++;
					} else {	
						int BAD_COUNT=bad_items.size();
						copyFolder(_rii,target);	
						if(bad_items.size()==BAD_COUNT && target.isDirectory()) removeFromRecycle(_rii.getPath());
					}
				} else {
					//copy with root
					if(ROOT_MODE) {
						if(_rii.isFile()) {
							console_session.exec("cp -f "+shellQuote(_rii.getPath())+" "+shellQuote(target.getPath()));
							CURRENT_PROGRESS++;
							RESTORED_GOOD_PROGRESS++;
							RESTORED_SIZE+=_rii.getSize();
						} else {
							console_session.exec("cp -f -R "+shellQuote(_rii.getPath())+" "+shellQuote(target.getPath()));
							CURRENT_PROGRESS+=_rii.getFilesCount()+_rii.getFoldersCount();
							RESTORED_GOOD_PROGRESS+=(_rii.getFilesCount()+_rii.getFoldersCount());
							RESTORED_SIZE+=_rii.getSize();
						}
					}
				}
				
			} else {
				//no restore path - only advance CURRENT_PROGRESS
				if(_rii.isFile()) {
					CURRENT_PROGRESS++;
				} else {
					//IS FOLDER
					CURRENT_PROGRESS+=(_rii.getFilesCount()+_rii.getFoldersCount());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Truncates any existing target, adds each chunk to RESTORED_SIZE as it is written so progress
	 * shows mid-file, and on failure records the source in bad_items; bytes already counted stay
	 * counted.
	 */
	private void copyFile(File res,File _target) {
		try {
			//установка текущено пути
			CURRENT_ITEM_PATH=_target.getPath();
			//copy file
			FileInputStream fis=new FileInputStream(res);
			FileOutputStream fos=new FileOutputStream(_target,false); //no append mode
			byte[] buffer=new byte[1024];
			int len=0;
			while((len=fis.read(buffer))>=0) {
				fos.write(buffer,0,len);
				RESTORED_SIZE+=len;
			}
			fis.close();
			fos.close();
			RESTORED_GOOD_PROGRESS++;
		} catch (Exception e) {
			e.printStackTrace();
			
			//create info and addtoBadItems if this file can`t be coppied
			GarviVanItemInfo sii=new GarviVanItemInfo(res.getPath(),
													res.getName(),
													1);
			sii.setSize(res.length());
			sii.setLastModifiedDate(res.lastModified());
			
			bad_items.add(sii);
			
		}
	}
	
	private void copyFolder(RecycleItemInfo _rii,File target) {
		//create target folder
		boolean result=target.mkdirs() || target.isDirectory();
		if(result) {
			ArrayList<File> files=_rii.getFilesList();
			ArrayList<File> folders=_rii.getFoldersList();
			
			for(int i=0;i<folders.size();i++) {
				File f=folders.get(i);
				// The relative part is cut from the recycle path, e.g. item
				// /sdcard/.$RECYCLE.BIN/Docs and folder .../Docs/a give target plus /a;
				// java.io.File collapses the doubled separator.
				File ntarget=new File(target.getPath()+File.separator+f.getPath().substring(_rii.getPath().length()));
				//create folder
				result=ntarget.mkdirs();
				if(result) {
					RESTORED_GOOD_PROGRESS++;
				}
				CURRENT_PROGRESS++;
			}
			
			for(int i=0;i<files.size();i++) {
				File f=files.get(i);
				// This parent is the source file's folder inside the recycle folder, not the
				// folder at the restore target.
				File parent=new File(f.getParent());
				if(parent.exists()) {
					//parent folder exist
					File ntarget=new File(target.getPath()+File.separator+f.getPath().substring(_rii.getPath().length()));
					copyFile(f,ntarget);
				} else {
					//create target folder
					result=parent.mkdirs();
					if(result) {
						//folder created
						File ntarget=new File(target.getPath()+File.separator+f.getPath().substring(_rii.getPath().length()));
						copyFile(f,ntarget);
					} else {
						//error - parent folder can`t be created
						
						//create GarviVanItemInfo and addToBadItems if error
						GarviVanItemInfo sii=new GarviVanItemInfo(	f.getPath(),
																	f.getName(),
																	1);
						sii.setSize(f.length());
						sii.setLastModifiedDate(f.lastModified());
						
						bad_items.add(sii);
					}
				}
				CURRENT_PROGRESS++;
			}
		}
	}
	
	/**
	 * Only sets the flag: the current item finishes, and the flag is never cleared.
	 */
	public void stopRestore() {
		CANCELED=true;
	}
	
	public boolean isAlive() {
		return ALIVE;
	}
	
	public boolean isError() {
		return ERROR;
	}
	
	public int getErrorType() {
		return ERROR_TYPE;
	}
	
	public int getMaxProgress() {
		return MAX_PROGRESS;
	}
	
	public long getMaxSize() {
		return SIZE_TO_RESTORE;
	}
	
	public int getCurrentProgress() {
		return CURRENT_PROGRESS;
	}
	
	public int getRestoredGoodProgress() {
		return RESTORED_GOOD_PROGRESS;
	}
	
	public long getRestoredSize() {
		return RESTORED_SIZE;
	}
	
	/**
	 * 
	 * @return - path to here copy in progress or {@code null}
	 */
	public String getCurrentItemPath() {
		return CURRENT_ITEM_PATH;
	}
	
	public String getCurrentAction() {
		return CURRENT_ACTION;
	}
	
	/**
	 * Returns the live list, so later restores keep adding to the same object the caller holds.
	 */
	public ArrayList<GarviVanItemInfo> getBadItems() {
		return bad_items;
	}
	
}
