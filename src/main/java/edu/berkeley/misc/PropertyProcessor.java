/*
 * Reads typed values from a Properties object, parsing ints, doubles and comma-separated arrays of
 * either.
 */
package edu.berkeley.misc;

import java.util.Properties;

/**
 * 
 * PropertyProcessor is a class designed to make parsing a
 * property file easier by converting the string values into their
 * corresponding data type.
 *
 */
public class PropertyProcessor {
  
  protected Properties props;
  
  public PropertyProcessor (Properties prps) {
    props = prps;
  }
  
  public String getAsString(String key) {
    String val = props.getProperty(key);
    return val;
  }
  
  public int getAsInt(String key) {
    String val = props.getProperty(key);
    // A missing key yields null, which Integer.parseInt rejects with a NumberFormatException.
    return Integer.parseInt(val);
  }
  
  public double getAsDouble(String key) {
    String val = props.getProperty(key);
    return Double.parseDouble(val);
  }
  
  public int[] getAsIntArray(String key) {
    String val = props.getProperty(key);
    // Elements are not trimmed, so "1,2,3" parses but "1, 2" fails on the space.
    String[] elements = val.split(",");
    return PropertyProcessor.intParse(elements);
  }
  
  public double[] getAsDoubleArray(String key) {
    String val = props.getProperty(key);
    String[] elements = val.split(",");
    return PropertyProcessor.doubleParse(elements);
  }
  
  public static int[] intParse(String[] elmts) {
    int[] ret = new int[elmts.length];
    for (int i = 0; i < ret.length; i++) {
      // Each element must parse whole; the first bad one throws, and no partial array is returned.
      ret[i] = Integer.parseInt(elmts[i]);
    }
    return ret;
  }
  
  public static double[] doubleParse(String[] elmts) {
    double[] ret = new double[elmts.length];
    for (int i = 0; i < ret.length; i++) {
      ret[i] = Double.parseDouble(elmts[i]);
    }
    return ret;
  }
}
