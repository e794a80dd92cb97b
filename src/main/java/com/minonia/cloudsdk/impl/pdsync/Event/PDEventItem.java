package com.minonia.cloudsdk.impl.pdsync.Event;

import com.minonia.cloudsdk.api.pdsync.event.IPDEventItem;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventKey;
import com.minonia.cloudsdk.impl.api.PDItem;

/**
 * Event item typed by its key. All behaviour comes from PDItem.
 */
public class PDEventItem<K extends IPDEventKey> extends PDItem<K> implements IPDEventItem<K> {
   
   /**
    * construct a PDEventItem
    * 
    * @param data the description of the item
    */
   public PDEventItem( final String data) {
      super( data);
   }
}
