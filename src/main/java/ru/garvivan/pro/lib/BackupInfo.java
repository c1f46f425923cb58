/*
 * Mutable holder for one backup's path, name, size, modification time, file count and unpacked
 * size. Fields stay null or -1 until their setters run, and getters return values unchecked.
 */
package ru.garvivan.pro.lib;

public class BackupInfo {
	private String PATH = null;
	private String NAME = null;
	/**
	 * Size of the backup file itself, distinct from FILES_SIZE.
	 */
	private long SIZE = -1;
	private long DATE_MODE = -1;    //Время последней модификации файла с резервной копией
	private int FILES_COUNT = -1;   //Количество файлов в резервной копии
	private long FILES_SIZE = -1;   //Распакованный размер файлов резервной копии
	public void setPath(String _path){
		PATH = _path;
	}
	public String getPath(){
		return PATH;
	}
	public void setName(String _name){
		NAME = _name;
	}
	public String getName(){
		return NAME;
	}	
	public void setSize(long _size){
		SIZE = _size;
	}
	public long getSize(){
		return SIZE;
	}
	/**
	 * Value is stored in DATE_MODE.
	 */
	public void setLastModifiedDate(long _date){
		DATE_MODE = _date;
	}
	public long getLastModifiedDate(){
		return DATE_MODE;
	}	
	public void setFilesCount(int _count){
		FILES_COUNT = _count;
	}
	public int getFilesCount(){
		return FILES_COUNT;
	}	
	public void setUnpackedSize(long _size){
		FILES_SIZE = _size;
	}
	public long getUnpackedSize(){
		return FILES_SIZE;
	};
}
