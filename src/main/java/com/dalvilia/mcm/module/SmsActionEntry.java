/*
 * Holds one broadcast action, with its category and priority, for SmsModule; SmsModule reads only
 * the action, to build its intent filter.
 */
package com.dalvilia.mcm.module;

final class SmsActionEntry
{
  protected String action;
  private String category;
  private int priority;
  private SmsModule module;

  protected SmsActionEntry(SmsModule module, String action, String category, int priority)
  {
    this.module = module;
    this.action = action;
    this.category = category;
    this.priority = 3;
  }
}
