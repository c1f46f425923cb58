/*
 * Holds the metadata of one directory entry as filled in by ConsoleParser.LS: its type, parent,
 * name, owner, group, size, timestamp and link target. The path and extension are worked out from
 * parent and name on each call, and isEmptyDirectory checks the real file system at that path.
 */
package ru.dorrivex.system;

import java.io.File;
import java.util.Date;

public class ConsoleFileInfo {
	
	public static final int TYPE_FILE = 1;
	public static final int TYPE_FOLDER = 2;
	public static final int TYPE_LINK = 3;
	
	/**
	 * 0 matches no TYPE_ constant, so isFile, isFolder and isLink all return false until setType
	 * is called.
	 */
	private int TYPE = 0; 
	
	private String PARENT = null;
	private String NAME = null;
	
	private String OWNER = "unknown";
	private String OWNER_GROUP = "unknown";
	
	private long SIZE = 0;
	
	/**
	 * Until setDateTime is called this holds the time the object was created, in epoch
	 * milliseconds.
	 */
	private long DATETIME = new Date().getTime();

	private String LINKPATH = null;
	
	public void setType(int _type)
	{
		TYPE = _type;
	}
	
	public boolean isFile()
	{
		return TYPE == TYPE_FILE;
	}

	public boolean isFolder()
	{
		return TYPE == TYPE_FOLDER;
	}
	
	public boolean isLink()
	{
		return TYPE == TYPE_LINK;
	}
	
	public void setParent(String _parent)
	{
		PARENT = _parent;
	}
	
	public String getParent()
	{
		return PARENT;
	}
	
	public void setName(String _name)
	{
		NAME = _name;
	}
	
	public String getName()
	{
		return NAME;
	}
	
	public String getPath()
	{
		// Returns null unless parent and name are both non-empty; parent "/tmp" and name "a.txt"
		// give "/tmp/a.txt" where the separator is "/".
		return (PARENT != null && PARENT.length() > 0) && (NAME != null && NAME.length() > 0) ? (PARENT + File.separator + NAME) : null;
	}
	
	public void setOwner(String _owner)
	{
		// A null or empty owner is ignored, so "unknown" stays.
		if(_owner != null && _owner.length() > 0)
		{
			OWNER = _owner;
		}
	}
	
	public String getOwner()
	{
		return OWNER;
	}
	
	public void setOwnerGroup(String _ownergroup)
	{
		if(_ownergroup != null && _ownergroup.length() > 0)
		{
			OWNER_GROUP = _ownergroup;
		}
	}
	
	public String getOwnerGroup()
	{
		return OWNER_GROUP;
	}
	
	public void setSize(long _size)
	{
		SIZE = _size;
	}
	
	public long getSize()
	{
		return SIZE;
	}
	
	public void setDateTime(long _datetime)
	{
		DATETIME = _datetime;
	}
	
	public long getDateTime()
	{
		return DATETIME;
	}
	
	public void setLinkPath(String _linkpath)
	{
		LINKPATH = _linkpath;
	}
	
	public String getLinkPath()
	{
		return LINKPATH;
	}
	
	public String getFileExtension()
	{
		// Returns the text after the last dot, so "arc.tar.gz" gives "gz", or null when the name
		// has no dot or ends with one.
		return (NAME != null 
			&& NAME.length() > 0 
			&& NAME.contains(".")
			&& NAME.lastIndexOf(".") != NAME.length() - 1) 
			? NAME.substring(NAME.lastIndexOf(".") + 1) : null;
	}
	
	public boolean isEmptyDirectory()
	{
		// Stays true when the path is null, is not a directory or cannot be listed.
		boolean z = true;
		
		String path = getPath();
		
		if(path != null && path.length() > 0)
		{
			File f = new File(path);
			
			String[] lst = f.list();
			
			if(lst != null && lst.length != 0)
			{
				z = false;
			}
		}
		
		return z;
	}
	
	
}
