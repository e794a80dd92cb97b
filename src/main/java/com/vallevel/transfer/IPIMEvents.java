package com.vallevel.transfer;

/**
 * Calendar events exported as a stream or imported from one.
 */
public interface IPIMEvents extends IPIMItems
{
}
