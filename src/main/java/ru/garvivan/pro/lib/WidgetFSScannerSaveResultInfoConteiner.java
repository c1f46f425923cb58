/*
 * Plain serializable holder for four int values (max, progress, current count, total count), each
 * starting at 0 and set or read through its own setter and getter.
 */
package ru.garvivan.pro.lib;

import java.io.Serializable;

/**
 * All four fields are ints, so the whole state goes along when an instance is serialized.
 */
public class WidgetFSScannerSaveResultInfoConteiner implements Serializable {
  
  private int MAX = 0;
  private int PROGRESS = 0;
  private int COUNT_CURRENT = 0;
  private int COUNT_TOTAL = 0;
  
  public void setMax(int _value){
    this.MAX = _value;
  }
  
  public int getMax(){
    return this.MAX;
  }
  
  public void setProgress(int _value){
    this.PROGRESS = _value;
  }
  
  public int getProgress(){
    return this.PROGRESS;
  }
  
  public void setCountTotal(int _count){
    this.COUNT_TOTAL = _count;
  }
  
  public int getCountTotal(){
    return this.COUNT_TOTAL;
  }
  
  public void setCountCurrent(int _count){
    this.COUNT_CURRENT = _count;
  }
  
  public int getCountCurrent(){
    return this.COUNT_CURRENT;
  }
    
}
