/*
 * Implements BdNetConnListener with empty bodies, so every connection event is accepted and
 * ignored. A subclass can override just the callbacks it needs.
 */
package com.evlazo.note.network.base;

public class NoteOperate implements BdNetConnListener
{
    @Override
    public void onConnStart(NetTask connection)
    {
    }

    @Override
    public void onReceiveHead(NetTask connection)
    {
    }

    @Override
    public void onDisConnect(NetTask connection)
    {
    }

    @Override
    public void onThrowException(NetTask connection)
    {
    }

    @Override
    public void onReceiveData(NetTask connection, byte[] data, int len)
    {
    }

    @Override
    public void onResponseCode(NetTask connection, int code)
    {
    }

}
