/*
 * Keeps one shell process open and runs commands by writing them to its input and reading its
 * output. The constructor starts the shell and discards its error output. startRootMode sends su
 * into that same shell and checks the output of id for uid=0. exec writes a command followed by an
 * echo of a marker line, then collects output lines until the marker appears. close sends exit and
 * destroys the process. All calls share one shell and one pair of streams, so state such as the su
 * switch carries over between exec calls.
 */
package ru.garvivan.pro.lib;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Locale;

public class ConsoleSession {
	//_______________ MY VARS _______________
	private Context context;
	private Process process;
	private DataOutputStream dos;
	private DataInputStream dis;
	
	private boolean IS_ROTED = false;
	
	
	//_______________ MY CONSTRUCTOR _______________
	public ConsoleSession(Context _context) {
		context = _context;
		try {
			process = Runtime.getRuntime().exec("/system/bin/sh\n");
			dos = new DataOutputStream(process.getOutputStream());
			dis = new DataInputStream(process.getInputStream());
			// With error output discarded, only standard output reaches the stream that exec reads
			// line by line.
			dos.writeBytes("exec 2>/dev/null\n");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public boolean startRootMode() {
		boolean result = false;
		if(dos != null) {
			try {
				dos.writeBytes("su\n");
				dos.flush();
				
				// test for root ...
				ConsoleSessionResult csr = exec("id");
				if(!csr.isError() && csr.isResultDone()) {
					String msg = csr.getMessage();
					// If su fails, the shell stays as it was and id prints a non-zero uid, so
					// IS_ROTED stays false.
					if(msg.length() != 0 && msg.toLowerCase(Locale.getDefault()).contains("uid=0")) {
						result = true;
						IS_ROTED = true;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public void finishRootMode() {
		// exit goes through exec, so it leaves the su shell and the marker echo runs in the outer
		// shell; IS_ROTED keeps its value.
		exec("exit");
	}
	
	public boolean isRotedNow() {
		return this.IS_ROTED;
	}
	
	// EXECUTE COMMAND
	public ConsoleSessionResult exec(String cmd) {
		ConsoleSessionResult csr = new ConsoleSessionResult();
		if(cmd != null) {
			if(dos != null) {
				try {
					dos.writeBytes(cmd + "\n");
					// The marker echo runs only after cmd finishes, so the loop below knows where
					// cmd's output ends; any line containing the marker stops the loop.
					dos.writeBytes("echo --END--\n");
					dos.flush();
					
					String str;
					String result = "";
					// At end of stream readLine returns null, so contains throws and the catch
					// below marks the result as an error.
					while(!(str = dis.readLine()).contains("--END--")) {
						result += str + "\n";
					}
					
					csr.setResultDone(true);
					csr.setMessage(result.trim());		// trim spaces !!!
				} catch(Exception e) {
					e.printStackTrace();
					csr.setError(true);
					csr.setErrorMessage(e.toString());
				}
			} else {
				csr.setError(true);
				csr.setErrorMessage("DataOutputStream is NULL");
			}
		} else {
			csr.setError(true);
			csr.setErrorMessage("Command string is NULL");
		}
		
		return csr;
	}
	
	public void close() {
		if(dos != null) {
			try {
				dos.writeBytes("exit"+"\n");
				dos.flush();
				dos.close();
				dis.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if(process != null) {
			process.destroy();
		}
	}

}
