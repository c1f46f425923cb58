/*
 * Holds one item as a mutable bean: a category code from the TYPE_ constants, name, info text, an
 * untyped payload, size, file and folder counts, a checked flag and an optional click listener;
 * callers set and read each field.
 */
package ru.garvivan.pro.scwatcher;

import android.view.View;

public class SCWItemsConteiner {
	
   /**
    * Category codes for setType run 1 to 12 with no gaps, so 0 matches none of them.
    */
   public static final int TYPE_FILES_BY_EXTENSIONS = 1; 
   public static final int TYPE_FILES_BY_NAMES = 2;
   public static final int TYPE_FOLDERS_BY_NAMES = 3;
   public static final int TYPE_LOSTDIR = 4;
   public static final int TYPE_INCLUDES = 5;
   public static final int TYPE_APPCACHE = 6;   
   public static final int TYPE_DUBLICATES = 7;   
   public static final int TYPE_APK_FILES = 8;
   public static final int TYPE_TOP10BIGGETS_FILES = 9;   
   public static final int TYPE_TOP10OLDEST_FILES = 10;  
   public static final int TYPE_STRANGE_FILES = 11;
   public static final int TYPE_APPTRASH = 12;   
   
   /**
    * Stays 0, outside the constant range, until setType is called.
    */
   private int TYPE = 0; 
   private boolean IS_CHECKED = false; 
   private String NAME;
   private String INFO;
   /**
    * Typed as Object, so readers must cast to whatever type the writer stored.
    */
   private Object LIST;
   private long SIZE = 0;
   private int COUNT_FILES = 0; 
   private int COUNT_FOLDERS = 0; 
   /**
    * Null until setViewListener is called, so getViewListener returns null before then.
    */
   private View.OnClickListener listener = null;
  
   public SCWItemsConteiner(){ 
   }

   public void setType(int _type){
 	  TYPE = _type;
   }
   public int getType(){
 	  return TYPE;
   }

   public void setChecked(boolean _value){
 	  IS_CHECKED = _value;
   }
   public boolean isChecked(){
 	  return IS_CHECKED;
   }
   
   public void setName(String _name){
 	  NAME = _name;
   }

   public String getName(){
 	  return NAME;
   }

   public void setInfo(String _info){
 	  INFO = _info;
   }

   public String getInfo(){
 	  return INFO;
   }

   /**
    * Stores the reference itself, so later changes to that object show through getList.
    */
   public void setList(Object _list){
 	  LIST = _list;
   }
   
   public Object getList(){
 	  return LIST;
   }

   public void setSize(long _value){
 	  SIZE = _value;
   }

   public long getSize(){
 	  return SIZE;
   }
   
   public void setCountFiles(int _value){
 	  COUNT_FILES = _value;
   }
   public int getCountFiles(){
	   return COUNT_FILES; 
   }   
   
   public void setCountFolders(int _value){
 	  COUNT_FOLDERS = _value;
   }
   public int getCountFolders(){
	   return COUNT_FOLDERS;
   }   

   public void setViewListener(View.OnClickListener _list){
 	  listener = _list;
   }
   public View.OnClickListener getViewListener(){
	   return listener;
   }    
}
