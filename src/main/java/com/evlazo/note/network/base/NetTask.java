package com.evlazo.note.network.base;

/**
 * One network request. A BdNetConnListener receives the task with each callback, so one listener
 * can follow several requests.
 */
public class NetTask
{
}
