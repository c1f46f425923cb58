/*
 * Builds a flat list of ConsoleFileInfo entries for everything beneath a starting path. create
 * clears the list, then walks the tree with java.io.File and recurses into directories that are
 * not symbolic links. When a directory cannot be listed and root mode is on, it runs a recursive
 * ls through su instead and parses that text into entries. getItems returns the same list object
 * that create clears and refills.
 */
package ru.dorrivex.system;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ConsolePathCapture {

	private String PATH;
	
	private ArrayList<ConsoleFileInfo> list;
	
	private ArrayList<String> bad_folders_list; /* Folders never listed through su */
	
	private boolean ROOT_ACCES; 
	
	public ConsolePathCapture(String _path)
	{
		if(_path != null)
		{
			PATH = _path;
		}
		
		list = new ArrayList<ConsoleFileInfo>();
		
		bad_folders_list = new ArrayList<String>();
		
		bad_folders_list.add("/d");
		bad_folders_list.add("/etc");
		bad_folders_list.add("/proc");
		bad_folders_list.add("/sdcard");
		bad_folders_list.add("/vendor");
		
		bad_folders_list.add(Environment.getExternalStorageDirectory().getPath());
		
		ROOT_ACCES = false;
	}
	
	private boolean isBadFolder(String path)
	{
		// The path is lowercased before lookup, so /ETC matches the /etc entry.
		return bad_folders_list.contains(path.toLowerCase());
	}
	
	public void setRootAcces(boolean _root)
	{
		ROOT_ACCES = _root;
	}
	
	public void create()
	{
		list.clear();
		
		listPath(PATH);
	}
	
	private void listPath(String _path)
	{
		if(_path != null && _path.length() > 0)
		{
			File f = new File(_path);
			
			// list returns null when the path cannot be listed, which leads to the su fallback
			// below; an empty directory gives an empty array and adds nothing.
			String[] lst = f.list();
			
			if(lst != null)
			{
				if(lst.length != 0)
				{
					File ff;
					ConsoleFileInfo cfi;
	
					int i;
	
					for(i = 0; i < lst.length; i++)
					{
						// At the root this avoids a doubled separator: "/" plus "etc" gives /etc,
						// not //etc.
						if(_path.equals("/"))
						{
							ff = new File(_path + lst[i]);
						}
						else
						{
							ff = new File(_path + File.separator + lst[i]);
						}
						
						if(ff.exists())
						{
							if(ff.isFile())
							{
								cfi = new ConsoleFileInfo();
								
								cfi.setType(ConsoleFileInfo.TYPE_FILE);
								cfi.setDateTime(ff.lastModified());
								cfi.setSize(ff.length());
								cfi.setParent(ff.getParent());
								cfi.setName(ff.getName());
								
								list.add(cfi);
							}
							else if(ff.isDirectory())
							{
								cfi = new ConsoleFileInfo();
								
								cfi.setType(ConsoleFileInfo.TYPE_FOLDER);
								cfi.setDateTime(ff.lastModified());
								cfi.setParent(ff.getParent());
								cfi.setName(ff.getName());
								
								list.add(cfi);
								
								// Linked directories are recorded but not entered, so a link
								// pointing back up the tree cannot cause endless recursion.
								if(!isSymlink(ff))
								{
									listPath(ff.getPath());
								}
							}
							else
							{
								try
								{
									// An item that is neither file nor directory is stored as a
									// link only when its lowercased path equals its canonical
									// path, with that canonical path as the target.
									if(ff.getPath().toLowerCase().equals(ff.getCanonicalPath()))
									{
										cfi = new ConsoleFileInfo();
										
										cfi.setType(ConsoleFileInfo.TYPE_LINK);
										cfi.setDateTime(ff.lastModified());
										cfi.setSize(ff.length());
										cfi.setParent(ff.getParent());
										cfi.setName(ff.getName());
										cfi.setLinkPath(ff.getCanonicalPath());
										
										list.add(cfi);
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						else
						{
							continue;
						}
					}
				}
			}
			else 
			{
				if(ROOT_ACCES && !isBadFolder(_path))
				{
					try
					{
						Process process = Runtime.getRuntime().exec("su");
						
						DataOutputStream dos = new DataOutputStream(process.getOutputStream());
						
						// The path is quoted the same way as ConsoleCommandExecutor.escapeQuotes
						// does.
						dos.writeBytes("ls -a -l -R '" + _path.replace("'", "'\\''") + "'\n");
						
						dos.writeBytes("exit\n");
						
						dos.flush();
						
						// Closing the input signals that no more commands follow, and the loop
						// below reads output until su exits and read returns -1.
						dos.close();
						
						BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
						
						int read;
						
						char[] buffer = new char[1024];
						
						StringBuffer output = new StringBuffer();
	
						while ((read = br.read(buffer)) > 0) 
						{
							output.append(buffer, 0, read);
						}
	
						br.close();
	
						String CONSOLE_OUTPUT = output.toString();
						
						if(CONSOLE_OUTPUT != null && CONSOLE_OUTPUT.length() > 0)
						{
							parseConsoleOutput(CONSOLE_OUTPUT);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	/**
	 * ls -R separates directory sections with blank lines, and each section is a "dir:" header
	 * followed by one line per entry. Splitting a section on ":\n" gives the header as the parent
	 * and the lines to parse; only results with a non-null getPath are kept.
	 */
	private void parseConsoleOutput(String CONSOLE_OUTPUT)
	{
		/* Console output from ls -a -l -R */
		
		String[] blocks = CONSOLE_OUTPUT.split("\n\n");
		
		if(blocks != null && blocks.length > 0)
		{
			int i, j;
			
			for(i = 0; i < blocks.length; i++)
			{
				String block = blocks[i];
				
				if(block != null && block.length() > 0)
				{
					String[] tai = block.trim().split(":\n");
					
					if(tai != null && tai.length > 1)
					{
						String parent = tai[0];
						
						String[] items = tai[1].split("\n");
						
						if(items != null && items.length > 0)
						{
							for(j = 0; j < items.length; j++)
							{
								ConsoleFileInfo cfi = parseString(parent, items[j]);
								
								if(cfi.getPath() != null)
								{
									list.add(cfi);
								}
							}
						}
					}
				}
			}
		}
	}
	
	private ConsoleFileInfo parseString(String parent, String str)
	{
		ConsoleFileInfo cfi = new ConsoleFileInfo();
		
		if(parent != null && parent.length() > 0 && str != null)
		{
			int length = str.length();
			
			try 
			{
				if(length > 0)
				{
					// Collapsing runs of spaces makes split(" ") yield one token per column, for
					// example permissions, links, owner, group, size, date (yyyy-MM-dd), time
					// (HH:mm), name.
					String s1 = str.trim().replaceAll(" +", " ");
					
					String TYPE = s1.substring(0, 1);
					
					if(TYPE.equals("d"))
					{
						cfi.setType(ConsoleFileInfo.TYPE_FOLDER);
					}
					else if(TYPE.equals("l"))
					{
						cfi.setType(ConsoleFileInfo.TYPE_LINK);
					}
					else if(TYPE.equals("-"))
					{
						cfi.setType(ConsoleFileInfo.TYPE_FILE);
					}
					
					String[] items = s1.split(" ");
					
					if(items != null && items.length >= 5)
					{
						String OWNER = items[1];
						
						cfi.setOwner(OWNER);
						
						String OWNER_GROUP = items[2];
						
						cfi.setOwnerGroup(OWNER_GROUP);
						
						int INDEX_TIME = -1;
						int INDEX_LINK_ARROW = -1;
						
						int i;
						
						for(i = 0; i < items.length; i++)
						{
							String item = items[i];
							
							// The time column is found as the token containing ":"; the date is
							// the token before it, and for files the size is two tokens before it.
							if(item.contains(":"))
							{
								INDEX_TIME = i; /* 06:11 - example */
							}
							else if(item.contains("->")) /* This is link like .... -> ..... */
							{
								INDEX_LINK_ARROW = i;
							}
						}
						
						if(INDEX_TIME > 0)
						{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							
							long DATETIME = sdf.parse(items[INDEX_TIME - 1] + " " + items[INDEX_TIME]).getTime();
							
							cfi.setDateTime(DATETIME);
							
							if(TYPE.equals("-"))
							{
								int i2 = INDEX_TIME - 2;
								
								try
								{
									long SIZE = Long.valueOf(items[i2]);
									
									cfi.setSize(SIZE);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						else
						{
							// Without a time column only type, owner and group are set, and no
							// parent or name.
							return cfi;
						}
						
						// For links the name is the tokens between the time and the arrow and the
						// target is the tokens after it, each rejoined with single spaces.
						if(INDEX_LINK_ARROW > 0)
						{
							String name = "";
							
							for(i = INDEX_TIME + 1; i < INDEX_LINK_ARROW; i++)
							{
								name = name + " " + items[i];
							}
							
							name = name.trim();
							
							String linkname = "";
							
							for(i = INDEX_LINK_ARROW + 1; i < items.length; i++)
							{
								linkname = linkname + " " + items[i];
							}
							
							linkname = linkname.trim();
							
							cfi.setParent(parent);
							cfi.setName(name);
							cfi.setLinkPath(linkname);
						}
						else
						{
							String name = "";
							
							for(i = INDEX_TIME + 1; i < items.length; i++)
							{
								name = name + " " + items[i];
							}
							
							name = name.trim();
							
							// The . and .. entries return a fresh ConsoleFileInfo with no parent
							// or name set.
							if(name.equals(".") || name.equals(".."))
							{
								return new ConsoleFileInfo();
							}
							
							cfi.setParent(parent);
							cfi.setName(name);
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return cfi;
	}
	
	/**
	 * The parent is resolved canonically first, so only the last path component is tested; if its
	 * canonical and absolute forms differ, it is a link. On any exception, including a null parent
	 * at the root, it reports false and the directory is entered.
	 */
	private boolean isSymlink(File file)
	{
		try
		{
			File canon = new File(file.getParentFile().getCanonicalFile(), file.getName());
			
			return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	public ArrayList<ConsoleFileInfo> getItems()
	{
		return list;
	}
	
}
