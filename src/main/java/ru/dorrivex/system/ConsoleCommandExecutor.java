/*
 * Collects shell commands into one newline-separated script and runs it, either by feeding it to a
 * su process on standard input or by passing it to sh -c. Callers set root mode and add commands,
 * then call execute; the script is never cleared, so a second execute runs every earlier command
 * again.
 */
package ru.dorrivex.system;

import java.io.DataOutputStream;

public class ConsoleCommandExecutor {

	private boolean ROOT_ACCES = false;

	private String CMD = "";
	
	public void setRootAcces(boolean _root)
	{
		ROOT_ACCES = _root;
	}
	
	/* Makes a value safe to place inside single quotes in a shell command */
	private static String escapeQuotes(String _text)
	{
		// Each quote becomes '\'' (close quote, escaped quote, reopen quote), so a'b wrapped as
		// 'a'\''b' reaches the shell as a'b.
		return _text != null ? _text.replace("'", "'\\''") : null;
	}
	
	public void addCustomCommand(String _cmd)
	{
		if(_cmd != null && _cmd.length() > 0)
		{
			// The trailing newline lets the su shell read each added command as its own line.
			CMD = CMD + _cmd + "\n";
		}
	}
	
	public void addRemoveFileCommand(String _path)
	{
		if(_path != null && _path.length() > 0)
		{
			CMD = CMD + "rm '" + escapeQuotes(_path) + "'\n";
		}
	}
	
	public void addRemoveFolderCommand(String _path)
	{
		if(_path != null && _path.length() > 0)
		{
			CMD = CMD + "rm -r '" + escapeQuotes(_path) + "'\n";
		}
	}
	
	public void addCopyFileCommand(String _path_source, String _path_target)
	{
		if(_path_source != null && _path_source.length() > 0)
		{
			CMD = CMD + "cp '" + escapeQuotes(_path_source) + "' '" + escapeQuotes(_path_target) + "'\n";
		}
	}
	
	public void execute()
	{
		if(CMD != null && CMD.length() > 0)
		{
			try 
			{
				if(ROOT_ACCES)
				{
					Process process = Runtime.getRuntime().exec("su");
					
					DataOutputStream dos = new DataOutputStream(process.getOutputStream());
					
					dos.writeBytes(CMD);
					
					// Without exit the su shell would keep waiting for input and waitFor would not
					// return.
					dos.writeBytes("exit\n");
					
					dos.flush();
					
					process.waitFor();
				}
				else
				{
					// The whole script is one argument to sh -c, where its newlines separate the
					// commands.
					Process process = Runtime.getRuntime().exec(new String[] { "sh", "-c", CMD });
					
					process.waitFor();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
