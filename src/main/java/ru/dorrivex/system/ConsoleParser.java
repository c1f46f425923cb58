/*
 * Turns one line of a long-format directory listing into a ConsoleFileInfo. The line is split into
 * tokens and the time token is found. Tokens before it give the type, owner, group, date and size,
 * and tokens after it give the name and, for links, the target. On a parse error the stack trace
 * is printed and the partly filled object is returned.
 */
package ru.dorrivex.system;

import java.text.SimpleDateFormat;

public class ConsoleParser {

	public static class LS {
		
		public static ConsoleFileInfo parseItemString(String parent, String str)
		{
			ConsoleFileInfo cfi = new ConsoleFileInfo();
			
			// With an empty parent or a null line, only the defaults are set.
			if(parent != null && parent.length() > 0 && str != null)
			{
				int length = str.length();
				
				try 
				{
					if(length > 0)
					{
						// Runs of spaces are collapsed first so that split(" ") yields one token
						// per field.
						String s1 = str.trim().replaceAll(" +", " ");
						
						// A first character other than d, l or - leaves the type at 0.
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
							
							// Each scan keeps the last matching token, and a token that contains a
							// colon is never taken as the arrow.
							for(i = 0; i < items.length; i++)
							{
								String item = items[i];
								
								if(item.contains(":"))
								{
									INDEX_TIME = i; /* 06:11 - example */
								}
								else if(item.contains("->")) /* This is link like .... -> ..... */
								{
									INDEX_LINK_ARROW = i;
								}
							}
							
							// If no time token is found after index 0, the object is returned
							// without a parent or name, so getPath gives null.
							if(INDEX_TIME > 0)
							{
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								
								// The date token just before the time must be yyyy-MM-dd; any
								// other form throws, and the outer catch prints it.
								long DATETIME = sdf.parse(items[INDEX_TIME - 1] + " " + items[INDEX_TIME]).getTime();
								
								cfi.setDateTime(DATETIME);
								
								if(TYPE.equals("-"))
								{
									// The size is read only for regular files, from two tokens
									// before the time: in "1024 DATE 06:11" it is 1024.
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
								return cfi;
							}
							
							if(INDEX_LINK_ARROW > 0)
							{
								String name = "";
								
								// The tokens between the time and the arrow are rejoined with
								// single spaces as the name, and the tokens after the arrow form
								// the link target.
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
		
	}
	
	
	
}
