package com.calnodor.aswef.identify;

/**
 * Fixed attribute resource ids. Entries are positional, so reordering changes which index means
 * which attribute.
 */
public final class Styleable {
  /**
   * Attribute ids of a custom view styleable.
   */
  public static final int[] attrIds = new int[] {
    2130903135,
    2130903455,
    2130903602,
    2130904139,
    2130904300,
    2130904305
  };
}
