package com.zalratix.jmg.employee.db;

/**
 * One episode's file (getDetailsData): like a video's file, a url and a title.
 */
public class McDetails extends mVideo {
}
