/*
 * Mutable holder for two flags, done and error, and two texts, a message and an error message. A
 * new instance has both flags false, and both texts are empty strings rather than null.
 */
package ru.garvivan.pro.lib;

public class ConsoleSessionResult {
	//_______________ MY VARS _______________
	private boolean IS_ERROR;
	private boolean IS_RESULT_DONE;
	private String message;
	private String error;


	//_______________ MY CONSTRUCTOR _______________
	public ConsoleSessionResult() {
		this.IS_ERROR = false;
		this.IS_RESULT_DONE = false;
		this.message = "";
		this.error = "";
	}
	
	public void setResultDone(boolean _true) {
		this.IS_RESULT_DONE = _true;
	}
	
	public void setError(boolean _true) {
		this.IS_ERROR = _true;
	}
	
	public boolean isResultDone() {
		return this.IS_RESULT_DONE;
	}
	
	public boolean isError() {
		return this.IS_ERROR;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setErrorMessage(String error) {
		this.error = error;
	}

	public String getMessage() {
		return this.message;
	}
	
	public String getErrorMessage() {
		return this.error;
	}
	
}
